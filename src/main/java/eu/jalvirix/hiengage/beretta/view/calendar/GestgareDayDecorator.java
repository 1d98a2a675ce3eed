/*
 * Puts a small dot in the gestgareBlue colour under each calendar day that has an entry in the
 * activity's calendarModel.gestGareDays map. The map is keyed by dates formatted as dd/MM/yyyy and
 * is read while holding a lock on the map object.
 */
package eu.jalvirix.hiengage.beretta.view.calendar;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.activity.seriesImport.ImportableGestgareSessionsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GestgareDayDecorator implements DayViewDecorator {

    private ArrayList<Object> items;
    private ImportableGestgareSessionsActivity activity;

    public GestgareDayDecorator(ImportableGestgareSessionsActivity importableGestgareSessionsActivity) {
        this.items = items;
        this.activity = importableGestgareSessionsActivity;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // A new formatter on each call means no SimpleDateFormat instance is shared, and the key
        // has to match the map's dd/MM/yyyy form exactly.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(day.getDate());
        // Locking the map object itself orders this read only against writers that lock that same
        // object.
        synchronized (activity.calendarModel.gestGareDays) {
            return activity.calendarModel.gestGareDays.get(date) != null;
        }
    }

    @Override
    public void decorate(DayViewFacade view) {
        // 3 dp is converted to pixels so the dot keeps the same size on any screen density.
        float radius = GenericUtils.getPixelFromDip(activity,3);
        view.addSpan(new DotSpan(radius, ContextCompat.getColor(activity,R.color.gestgareBlue)));

    }
}
