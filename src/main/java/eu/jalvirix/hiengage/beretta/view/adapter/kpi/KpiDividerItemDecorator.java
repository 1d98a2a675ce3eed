/*
 * Draws a bar across the list width, between the left and right padding, under attached
 * RecyclerView children, reusing the one drawable and context given at construction on every draw
 * pass.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.kpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

/**
 * Use to paint horizontal divider bars in the RecyclerView.
 * Skips the last child so no divider is painted after it.
 */
public class KpiDividerItemDecorator extends RecyclerView.ItemDecoration {

    private final Context context;
    private final Drawable mDivider;

    public KpiDividerItemDecorator(Context context, Drawable divider) {
        this.context = context;
        mDivider = divider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int columnLeft = parent.getPaddingLeft();
        int columnRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops at childCount-2: with 4 attached children, bars go under children 0, 1 and 2 only;
        // with 0 or 1 child nothing is drawn.
        for (int i = 0; i <= childCount-2; i++) {
            View columnItem = parent.getChildAt(i);

            RecyclerView.LayoutParams columnItemParams = (RecyclerView.LayoutParams) columnItem.getLayoutParams();
            int columnTop = columnItem.getBottom() + columnItemParams.bottomMargin;
            // The bar starts at the child's bottom margin edge and is 15 dip tall, converted to
            // pixels, whatever the drawable's own size.
            int columnBottom = columnTop + (int) GenericUtils.getPixelFromDip(context, 15);

            mDivider.setBounds(columnLeft, columnTop, columnRight, columnBottom);
            mDivider.draw(c);
        }
    }
}
