/*
 * Skeet result dialog, with yellow already hidden, that also hides the restore control before the
 * inherited setup runs.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result;

import android.content.Context;
import android.view.View;

import eu.jalvirix.hiengage.beretta.model.data.Clay;

public class EditHandmadeSkeetShotResultDialog extends EditSkeetShotResultDialog {

    public EditHandmadeSkeetShotResultDialog(Context context, Clay clay, OnEditShotListener listener) {
        super(context, clay, listener);
    }

    @Override
    protected void setupViews() {
        // The superclass then hides the yellow option and preselects a radio button.
        restore.setVisibility(View.GONE);
        restore.setClickable(false);
        super.setupViews();
    }
}
