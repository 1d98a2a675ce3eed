/*
 * Marks a calendar day with a small dot when the owning activity's calendar model has an entry for
 * that date. Each day is looked up by its "dd/MM/yyyy" text in the gestGareDays map. The lookup
 * holds a lock on that map, so it does not overlap with other code that synchronizes on the same
 * map.
 */
package eu.jalvirix.hiengage.beretta.ui;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.ImportableGestgareSessionsActivity;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GestgareDayDecorator implements DayViewDecorator {

    private ArrayList<Object> items;
    private ImportableGestgareSessionsActivity activity;

    public GestgareDayDecorator(ImportableGestgareSessionsActivity activity) {

        this.items = items;
        this.activity = activity;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        Date date = day.getDate();

        // The key format must match the way gestGareDays is filled; a new formatter is built on
        // each call, using the default locale and time zone.
        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = formatDate.format(date);

        synchronized (activity.calendarModel.gestGareDays) {

            // Map.get returns null both for a missing key and for a null value, so only keys with
            // a non-null value are decorated.
            if (activity.calendarModel.gestGareDays.get(formattedDate) != null)
                return true;

            return false;
        }
    }

    @Override
    public void decorate(DayViewFacade view) {

        // The 3 dp dot radius is converted to pixels for this activity's display.
        float radius = GenericUtils.getPixelFromDip(activity, 3);

        view.addSpan(new DotSpan(radius, ContextCompat.getColor(activity, R.color.gestgareBlue)));


    }
}
