/*
 * Compak table helper whose mode description is set from outside through
 * setSpecialtyModeDescription, not looked up by mode id. It must be set before setSeriesTableData,
 * since the base drawTable skips pull rows while it is null.
 */
package eu.jalvirix.hiengage.beretta.ui.table;

import android.app.Activity;
import android.widget.TableLayout;

import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;

public class CompakCustomSeriesTableHelper extends CompakSeriesTableHelper {

    SpecialtyModeDescriptionModel specialtyModeDescription;
    GeneralSeriesResponseModel.CompakTotStat totStat;

    public CompakCustomSeriesTableHelper(Activity context, TableLayout tableLayout, OnEditShotListener listener, boolean isCreateSeries, boolean isTrainerPov) {
        super(context, tableLayout, listener, isCreateSeries, isTrainerPov);
    }

    public void setSpecialtyModeDescription(SpecialtyModeDescriptionModel specialtyModeDescriptionModel) {
        this.specialtyModeDescription = specialtyModeDescriptionModel;
    }

    @Override
    protected SpecialtyModeDescriptionModel getSpecialtyModeDescription() {
        return this.specialtyModeDescription;
    }
}
