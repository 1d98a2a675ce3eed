package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for CalendarDay of the MaterialCalendarView library (the served 1.4.3 lacks members the
 * app calls, so the whole calendar is replaced): one day of the calendar, a year, month and day of
 * month. The app reads it as a {@link Date} at the start of that day.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * This is package-private here, and so is getDay. The library's from(Date) and getDay are
     * public.
     */
    static CalendarDay from(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    int getDay() {
        return day;
    }

    /**
     * Midnight at the start of this day, in the default time zone.
     */
    public Date getDate() {
        return toCalendar().getTime();
    }

    Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 32 + day;
    }
}
