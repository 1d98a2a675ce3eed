/*
 * RecyclerView whose height is capped at 250 dp, while width is measured from the caller's spec
 * unchanged.
 */
package eu.jalvirix.hiengage.beretta.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST lets the list be shorter than the cap when its content is; the incoming height
        // spec is replaced, so a smaller limit from the parent is not applied.
        int newHeightSpec = MeasureSpec.makeMeasureSpec(
                (int) GenericUtils.getPixelFromDip(getContext(), 250),
                MeasureSpec.AT_MOST
        );

        super.onMeasure(widthSpec, newHeightSpec);
    }
}
