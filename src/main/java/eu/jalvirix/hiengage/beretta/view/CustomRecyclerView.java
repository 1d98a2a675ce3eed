/*
 * RecyclerView whose measured height is capped at 250 dp.
 */
package eu.jalvirix.hiengage.beretta.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets the list be shorter than the cap but never taller. The parent's height spec
        // is replaced, the dp value is turned into pixels by GenericUtils and truncated to int,
        // and the width spec passes through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec((int)GenericUtils.getPixelFromDip(getContext(), 250), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
