/*
 * Highlights the calendar day that matches the current filter date with a circle background and
 * white text. The date is set through notifyNewDateFilter, and nothing here refreshes the view, so
 * the calendar has to redecorate for a change to show.
 */
package eu.jalvirix.hiengage.beretta.ui;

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

    /**
     * Null until notifyNewDateFilter is called; shouldDecorate passes it on unchanged.
     */
    private Date filter;
    private Context context;


    public CurrentDayFilterDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matches on day, month and year only, so the time of day stored in the filter has no
        // effect.
        return GenericUtils.equalsDateByDayMonthYear(day.getDate(),filter);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.circle));
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
    }

    public void notifyNewDateFilter(Date date)
    {
        this.filter = date;
    }
}
