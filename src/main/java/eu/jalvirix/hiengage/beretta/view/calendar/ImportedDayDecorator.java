/*
 * Puts a dot in the colorBlueDotGestgare colour under days flagged imported but not standard. Both
 * maps are keyed by dates formatted with GenericUtils.server_date_format and are held by
 * reference, so later changes to them count at the next evaluation. Given the same two maps, it
 * and the standard and combined decorators never mark the same day.
 */
package eu.jalvirix.hiengage.beretta.view.calendar;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.HashMap;

public class ImportedDayDecorator implements DayViewDecorator {

    private HashMap<String, Boolean> hashMapStandardDates;
    private HashMap<String, Boolean> hashMapImportedDates;
    private Context context;

    public ImportedDayDecorator(Context context, HashMap<String, Boolean> standardHash, HashMap<String, Boolean> importedHash) {
        this.hashMapStandardDates = standardHash;
        this.hashMapImportedDates = importedHash;
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        String dateKey = GenericUtils.server_date_format.format(day.getDate());

        // A missing key counts as false, so a day absent from both maps is never decorated; e.g.
        // imported true with no standard entry returns true, and adding standard true would return
        // false.
        Boolean imported = hashMapImportedDates.get(dateKey) == null ? false : hashMapImportedDates.get(dateKey);
        Boolean standard = hashMapStandardDates.get(dateKey) == null ? false : hashMapStandardDates.get(dateKey);

        return imported && !standard;
    }


    @Override
    public void decorate(DayViewFacade view) {
        // A 3 dp radius is turned into pixels, the same size the standard-only dot uses.
        float radius = GenericUtils.getPixelFromDip(context,3);
        view.addSpan(new DotSpan(radius, ContextCompat.getColor(context, R.color.colorBlueDotGestgare)));
    }
}
