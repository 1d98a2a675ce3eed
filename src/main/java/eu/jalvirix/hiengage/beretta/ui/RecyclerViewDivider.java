/*
 * Draws a one-pixel divider under each visible RecyclerView child, over the item content. It
 * starts 20% of the list's width in from the left padding and ends at the right padding.
 */
package eu.jalvirix.hiengage.beretta.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public RecyclerViewDivider(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line sits just below the child's bottom margin, and bottom = top + 1 makes it
            // one pixel tall whatever the drawable's own height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + 1;

            // Left edge example: with a width of 1000 px and a left padding of 16, the line starts
            // at 16 + 200 = 216.
            mDivider.setBounds((int)(left + parent.getWidth() * 0.2), top, right, bottom);
            mDivider.draw(c);
        }
    }
}
