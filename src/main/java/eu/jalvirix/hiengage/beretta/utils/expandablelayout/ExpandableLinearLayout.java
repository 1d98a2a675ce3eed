/*
 * A vertical LinearLayout that opens and closes by animating its layout height. The expanded and
 * animating flags make expand and collapse ignore calls while an animation runs or when the layout
 * is already in the requested state. animateHeight drives a ValueAnimator that writes into the
 * layout params and, at the end, sets expanded and notifies the listener. setExpanded jumps
 * straight to a state without animation. The listener gets onPreOpen or onPreClose first, then
 * onAnimationStart, then onAnimationEnd followed by onOpened or onClosed.
 */
package eu.jalvirix.hiengage.beretta.utils.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that opens and closes by animating its height between zero and the
 * height of its content.
 */
public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private static final long DURATION = 300;

    private boolean expanded = false;
    private boolean inRecyclerView = false;
    /**
     * True between the animator's start and end callbacks; expand and collapse return early
     * meanwhile.
     */
    private boolean animating = false;
    private ExpandableLayoutListener listener;
    /**
     * The last animator started, kept so setExpanded can cancel it.
     */
    private ValueAnimator animator;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rows of a RecyclerView are recycled: the open state is then set on each bind with
     * setExpanded, and the height is measured again for the new content.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    @Override
    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Cancelling runs the end callback, which sets expanded to the animation's direction; that
        // is why the requested state is written only after the cancel.
        if (animator != null) animator.cancel();
        this.expanded = expanded;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Params are null until the view has a parent; then only the flag changes.
        if (params != null) {
            params.height = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        }
        requestLayout();
    }

    @Override
    public void toggle() {
        if (expanded) collapse();
        else expand();
    }

    @Override
    public void expand() {
        if (animating || expanded) return;
        if (listener != null) listener.onPreOpen();
        // getWidth is 0 before the first layout, so the parent's width is used instead.
        int width = getWidth() > 0 ? getWidth() : ((View) getParent()).getWidth();
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Animates from the current height, e.g. 0 when closed, to the content's measured height.
        animateHeight(getHeight(), getMeasuredHeight(), true);
    }

    @Override
    public void collapse() {
        if (animating || !expanded) return;
        if (listener != null) listener.onPreClose();
        // The height stays 0 after closing, so the closed layout takes no space.
        animateHeight(getHeight(), 0, false);
    }

    private void animateHeight(int from, int to, final boolean opening) {
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Needs layout params, so it runs only while the view is attached.
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (listener != null) listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The flag changes only at the end, so isExpanded reports the old state for the
                // whole animation.
                expanded = opening;
                if (opening) {
                    // wrap again so content that changes later still fits
                    getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    requestLayout();
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                    if (opening) listener.onOpened();
                    else listener.onClosed();
                }
            }
        });
        animator.start();
    }
}
