/*
 * Draws a Compak series table whose mode descriptor comes from a value set by the caller rather
 * than from the runtime mode store used by the base class.
 */
package eu.jalvirix.hiengage.beretta.view.table;

import android.app.Activity;
import android.widget.TableLayout;

import androidx.annotation.Nullable;

import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;

public class CompakCustomSeriesTableHelper extends CompakSeriesTableHelper {

    SpecialtyModeDescriptionModel specialtyModeDescription;

    GeneralSeriesResponseModel.CompakTotStat totStat;

    public CompakCustomSeriesTableHelper(Activity context, TableLayout tableLayout, EditBaseShotDialog.OnEditShotListener listener, boolean isSeriesCreation, boolean isTrainerPov) {
        super(context, tableLayout, listener, isSeriesCreation, isTrainerPov);
    }

    /**
     * Must be called before setSeriesTableData; otherwise drawTable finds null and draws only the
     * header and stats rows.
     */
    public void setSpecialtyModeDescription(SpecialtyModeDescriptionModel smdm) {
        specialtyModeDescription = smdm;
    }

    @Override
    @Nullable
    protected SpecialtyModeDescriptionModel getSpecialtyModeDescription() {
        return specialtyModeDescription;
    }
}
