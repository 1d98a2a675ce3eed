/*
 * Static helpers that animate a given view directly. Shake uses a view Animation, fade uses the
 * view's property animator, expand and collapse change the layout height from an Animation's
 * applyTransformation, and rotation returns an ObjectAnimator. Every helper except shake runs for
 * DURATION milliseconds.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;

/**
 * Small view animations: shake (error feedback), fade in/out, expand/collapse and rotation.
 */
public class AnimationUtils {

    /**
     * 300 ms, shared by fade, expand, collapse and rotation.
     */
    private static final long DURATION = 300;

    /**
     * Shakes the view sideways, e.g. a field with an error.
     */
    public static void shakeView(View view) {
        // Moves up to 10 px to the right; CycleInterpolator(5) turns this into 5 back-and-forth
        // swings within the 500 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }

    /**
     * Fades the view in (ending VISIBLE) or out (ending GONE).
     */
    public static void fadeView(final View view, boolean fadeIn) {
        // Stops any running fade so an earlier one no longer changes alpha or visibility.
        view.animate().cancel();
        if (fadeIn) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            // Clears a listener an earlier animate() call may have left on this view's animator.
            view.animate().alpha(1f).setDuration(DURATION).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    // Alpha goes back to 1 once the view is GONE, so a later plain
                    // setVisibility(VISIBLE) shows it opaque.
                    view.setAlpha(1f);
                }
            });
        }
    }

    /**
     * Grows the view from zero to its wrapped height and leaves it VISIBLE.
     */
    public static void expand(final View view) {
        // Measures at the parent's exact width with unbounded height to get the wrapped height;
        // the parent must be a View that has been laid out, otherwise the width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The view starts from 1 px, so it appears almost closed when made visible.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end height returns to WRAP_CONTENT so later content changes still fit;
                // midway, a target of 200 px at time 0.5 gives 100 px, never below 1.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that this animation changes the view's layout bounds.
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to zero height and leaves it GONE.
     */
    public static void collapse(final View view) {
        // Starts from the height measured in the last layout pass.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    // WRAP_CONTENT is restored after hiding, so a later expand measures the view
                    // normally.
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // For 200 px at time 0.25: 200 - 50 = 150 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * An animator turning the view from one angle to another (degrees); the caller starts it.
     */
    public static ObjectAnimator createRotateAnimator(View view, float from, float to) {
        // Returned unstarted so the caller can start, reverse or combine it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, from, to);
        animator.setDuration(DURATION);
        return animator;
    }
}
