/*
 * Puts a dot on days listed as imported but not as standard, reading two date-keyed maps from the
 * caller. Keys are dates formatted with GenericUtils.server_date_format. The maps are kept by
 * reference, so changes the caller makes to them show up the next time decorators run.
 */
package eu.jalvirix.hiengage.beretta.ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.Date;
import java.util.HashMap;

public class ImportedDayDecorator implements DayViewDecorator {

    private Context context;
    private HashMap<String,Boolean> hashMapStandardDates;
    private HashMap<String,Boolean> hashMapImportedDates;

    public ImportedDayDecorator(Context context,HashMap<String,Boolean> hashMapStandardDates,HashMap<String,Boolean> hashMapImportedDates) {
        this.hashMapStandardDates = hashMapStandardDates;
        this.hashMapImportedDates = hashMapImportedDates;
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        Date currentDate = day.getDate();
        String formattedDate= GenericUtils.server_date_format.format(currentDate);
        // A missing key counts as false. For example, imported true with standard missing gives a
        // dot; imported true with standard true gives none; imported missing gives none.
        Boolean importedDate = hashMapImportedDates.get(formattedDate)==null?false:hashMapImportedDates.get(formattedDate);
        Boolean standardDate = hashMapStandardDates.get(formattedDate)==null?false:hashMapStandardDates.get(formattedDate);

        return importedDate && !standardDate ;
    }

    @Override
    public void decorate(DayViewFacade view) {

        // The 3 dp radius is converted to pixels for the given context.
        float radius = GenericUtils.getPixelFromDip(context, 3);


        view.addSpan(new DotSpan( radius,
                ContextCompat.getColor(context, R.color.colorBlueDotGestgare )));

    }
}
