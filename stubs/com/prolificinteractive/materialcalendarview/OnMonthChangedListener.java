package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for OnMonthChangedListener of the MaterialCalendarView library: told when the user moves
 * the calendar to another month, with the first day of that month.
 */
public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
