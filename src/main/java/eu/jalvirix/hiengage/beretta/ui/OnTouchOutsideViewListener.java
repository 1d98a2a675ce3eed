/*
 * Declares one callback that receives a view and the motion event that reached it.
 */
package eu.jalvirix.hiengage.beretta.ui;

import android.view.MotionEvent;
import android.view.View;

public interface OnTouchOutsideViewListener {
    void onTouchOutside(View view, MotionEvent event);
}
