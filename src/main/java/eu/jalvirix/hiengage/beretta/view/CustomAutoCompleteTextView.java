/*
 * Auto-complete field that filters on every text change, at any text length, and opens its
 * drop-down when tapped.
 */
package eu.jalvirix.hiengage.beretta.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onTextChanged(CharSequence text, int lastIndexColumn, int before, int after) {
        // Filters on each text change while the field is focused and has an adapter, then lets the
        // superclass handle the change.
        if (isFocused() && getAdapter() != null) {
            performFiltering(text, 0);
        }
        super.onTextChanged(text, lastIndexColumn, before, after);
    }

    /**
     * Returning true lets filtering and the drop-down run even for empty or one-character text.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested first so the isFocused check below can pass on the first tap.
        // Filtering with empty text then refreshes the list before showDropDown opens it.
        requestFocus();

        if (isFocused() && getAdapter() != null) {
            performFiltering("", 0);
            showDropDown();
        }

        return super.onTouchEvent(event);
    }
}
