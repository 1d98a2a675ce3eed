/*
 * Result-dialog variant that drops the yellow option, so the choices are first-shot hit, miss and
 * NT.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Clay;

public class EditSkeetShotResultDialog extends EditBaseShotResultDialog {

    public EditSkeetShotResultDialog(Context context, Clay clay, OnEditShotListener listener) {
        super(context, clay, listener);
    }

    @Override
    protected void setupViews() {
        // hide yellow
        RelativeLayout yellowParent = (RelativeLayout) dialogView.findViewById(R.id.yellowContainer);
        // Only the container is hidden, and super.setupViews still binds the yellow radio.
        yellowParent.setVisibility(View.GONE);

        super.setupViews();
    }
}
