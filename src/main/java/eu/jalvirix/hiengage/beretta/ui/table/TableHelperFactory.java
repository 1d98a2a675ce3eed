/*
 * Picks the series table helper subclass that matches a shooting specialty, so callers can work
 * with the BaseSeriesTableHelper type alone. Every helper gets the same context, table, edit
 * listener and the creation and trainer-view flags.
 */
package eu.jalvirix.hiengage.beretta.ui.table;

import android.app.Activity;
import android.widget.TableLayout;

import eu.jalvirix.hiengage.beretta.models.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;

public class TableHelperFactory {
    public static BaseSeriesTableHelper create(SpecialtyType specialty, Activity context, TableLayout tableLayout, BaseSeriesTableHelper.OnEditShotListener onEditShotListener, boolean isSeriesCreation, boolean isTrainerPov, CompakSpecialtyCode compakCode){

        BaseSeriesTableHelper tableHelper;

        // SKEET maps to the skeet helper. COMPAK maps to the custom helper only when compakCode is
        // CUSTOM, and to the standard compak helper for any other code, including null. Every
        // other specialty gets the trap helper, and compakCode is ignored outside COMPAK. A null
        // specialty makes the switch throw NullPointerException.
        switch (specialty){
            case SKEET:
                tableHelper = new SkeetSeriesTableHelper(context, tableLayout, onEditShotListener, isSeriesCreation, isTrainerPov);
                break;
            case COMPAK:
                if(compakCode == CompakSpecialtyCode.CUSTOM) {
                    tableHelper = new CompakCustomSeriesTableHelper(context, tableLayout, onEditShotListener, isSeriesCreation, isTrainerPov);
                }
                else {
                    tableHelper = new CompakSeriesTableHelper(context, tableLayout, onEditShotListener, isSeriesCreation, isTrainerPov);
                }
                break;
            default:
                tableHelper = new TrapSeriesTableHelper(context, tableLayout, onEditShotListener, isSeriesCreation, isTrainerPov);
        }

        return tableHelper;
    }
}
