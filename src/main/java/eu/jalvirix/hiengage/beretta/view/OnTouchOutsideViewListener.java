package eu.jalvirix.hiengage.beretta.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Behavioural interface for handling touches outside of the registered view.
 *
 */
public interface OnTouchOutsideViewListener {

    /**
     * The handling method when the touch is started outside the given view.
     *
     * @param view                  The initial view of the listener.
     * @param motionEvent           The event that holds the touch information
     */
    void onTouchOutside(View view, MotionEvent motionEvent);

}
