package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for DayViewDecorator of the MaterialCalendarView library: the calendar asks each added
 * decorator whether a day is its concern and, if so, lets it style that day through a
 * {@link DayViewFacade}.
 */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
