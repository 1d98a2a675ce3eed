/*
 * Chooses the series-table helper for a specialty: skeet gets the skeet helper, compak gets the
 * custom helper only for CompakSpecialtyCode.CUSTOM and the standard compak helper otherwise.
 * Every other specialty falls back to the trap helper.
 */
package eu.jalvirix.hiengage.beretta.view.table;

import android.app.Activity;
import android.widget.TableLayout;

import eu.jalvirix.hiengage.beretta.model.data.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;

public class TableHelperFactory {

    /**
     * compakSpecialtyCode is read only for COMPAK and may be anything for other specialties.
     */
    public static BaseSeriesTableHelper create(SpecialtyType specialtyType, Activity activity, TableLayout tableLayout,
                                               EditBaseShotDialog.OnEditShotListener listener, boolean isTrainerPov, boolean isSeriesCreation,
                                               CompakSpecialtyCode compakSpecialtyCode){

        switch(specialtyType) {
            case SKEET:
                return new SkeetSeriesTableHelper(activity, tableLayout, listener,isTrainerPov, isSeriesCreation);
            case COMPAK:
                if(compakSpecialtyCode == CompakSpecialtyCode.CUSTOM) {
                    return new CompakCustomSeriesTableHelper(activity, tableLayout, listener,isTrainerPov,isSeriesCreation);
                } else {
                    return new CompakSeriesTableHelper(activity, tableLayout, listener,isTrainerPov,isSeriesCreation);
                }
            default:
                // The trap helper takes an extra constructor argument, passed here as null.
                return new TrapSeriesTableHelper(activity, tableLayout, listener, null, isTrainerPov, isSeriesCreation);
        }
    }

}
