package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DayViewFacade of the MaterialCalendarView library: what the decorators of one day
 * ask for, a background and spans over the day's number. Decorators added later come on top: a
 * later background replaces an earlier one, spans add up.
 */
public class DayViewFacade {

    private Drawable backgroundDrawable;
    private final List<Object> spans = new ArrayList<>();

    public void setBackgroundDrawable(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    public void addSpan(Object span) {
        spans.add(span);
    }

    Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    List<Object> getSpans() {
        return spans;
    }
}
