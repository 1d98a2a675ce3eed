/*
 * A text view that reads a text appearance resource from its XML attributes and applies it when
 * the view is attached to a window. The appearance is therefore set after inflation and reapplied
 * on each attach.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import eu.jalvirix.hiengage.beretta.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * Marks that no appearance was given; it is the default when the attribute is missing.
     */
    private static final int NO_RES = -1;

    private int mTextAppearanceId = NO_RES;

    public CustomTextView(Context context) {
        // When built without attributes, init is skipped, so no appearance is ever applied.
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTextView);
        // first attribute of the CustomTextView styleable holds the text appearance
        mTextAppearanceId =
                styledAttrs.getResourceId(0,
                        NO_RES);
        styledAttrs.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mTextAppearanceId != NO_RES) {
            setTextAppearance(getContext(), mTextAppearanceId);
        }
    }
}
