/*
 * Marks the calendar day that matches the current date filter with a circle background and white
 * text. The filter starts unset and is replaced through notifyNewDateFilter, and days are compared
 * by day, month and year only.
 */
package eu.jalvirix.hiengage.beretta.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.Date;

public class CurrentDayFilterDecorator implements DayViewDecorator {

    private Date filter;
    private Context context;

    public CurrentDayFilterDecorator(Context context){
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return GenericUtils.equalsDateByDayMonthYear(day.getDate(),filter);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.circle));
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
    }

    /**
     * MaterialCalendarView evaluates decorators again only when they are invalidated, so a new
     * filter shows after the calendar invalidates its decorators.
     */
    public void notifyNewDateFilter(Date filter) {
        this.filter = filter;
    }
}
