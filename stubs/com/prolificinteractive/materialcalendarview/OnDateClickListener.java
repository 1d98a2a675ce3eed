package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for the calendar's date-click listener (a member of the calendar fork the app was built
 * with): told of every tap on a day, with whether that day is selected after the tap.
 */
public interface OnDateClickListener {

    void onDateClicked(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
