/*
 * Item decoration that draws the line_divider drawable as a one-pixel line under each attached
 * child of a RecyclerView, indented from the left.
 */
package eu.jalvirix.hiengage.beretta.view;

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
        this.mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    /**
     * onDrawOver runs after the children are drawn, so each line is painted on top of them, and
     * only children currently laid out get one.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int paddingLeft = parent.getPaddingLeft();
        // Despite its name, this holds the x coordinate of the right edge, not the padding itself.
        int paddingRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line sits just below the child's bottom margin and is one pixel tall whatever
            // the drawable's own height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + 1;

            // The left edge is indented by 20% of the list width; with width 1000 and 16 px
            // padding on each side, the line runs from 216 to 984.
            mDivider.setBounds((int) (paddingLeft + parent.getWidth() * 0.2), top, paddingRight, bottom);
            mDivider.draw(canvas);
        }
    }
}
