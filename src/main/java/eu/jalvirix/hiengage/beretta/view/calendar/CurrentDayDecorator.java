package eu.jalvirix.hiengage.beretta.view.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.Date;

/**
 * Marks today with a bold, coloured number. It is added after the session-day decorators, so its
 * spans come on top of their dots.
 */
public class CurrentDayDecorator implements DayViewDecorator {

    private Context context;

    public CurrentDayDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Today is read at each check, so a calendar left open past midnight moves the mark.
        return GenericUtils.equalsDateByDayMonthYear(day.getDate(), new Date());
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Bold and colour go on as two separate spans on the same day. The colour is resolved
        // through the context on each decorate call, which is the only reason the context is kept.
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorCurrentDay)));
    }
}
