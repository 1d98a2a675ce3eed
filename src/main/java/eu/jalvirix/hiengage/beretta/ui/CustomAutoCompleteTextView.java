/*
 * Auto-complete field that opens its whole suggestion list on touch and refilters on every text
 * change, with no minimum typed length.
 */
package eu.jalvirix.hiengage.beretta.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView
{

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }


    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        // Filtering runs only while the field is focused and an adapter is set, so text set from
        // code while unfocused does not refilter the list.
        if (this.isFocused() && getAdapter() != null)
        {
            performFiltering(text, 0);
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Focus is requested first so the isFocused check below already passes on the first tap.
        requestFocus();
        if (this.isFocused() && getAdapter() != null)
        {
            // Gives the adapter's filter an empty constraint instead of the current text before
            // the drop-down is shown.
            performFiltering("", 0);
            showDropDown();
        }
        return super.onTouchEvent(event);
    }


    /**
     * Returning true lets empty or one-character text trigger filtering and the drop-down.
     */
    @Override
    public boolean enoughToFilter()
    {

        return true;
    }

}
