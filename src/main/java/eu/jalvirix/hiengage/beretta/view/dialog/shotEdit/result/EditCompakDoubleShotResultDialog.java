/*
 * Result-dialog variant that hides the yellow (second-shot) option, leaving green, red and NT. It
 * also declares a listener type that adds a flip-doubles callback.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;

public class EditCompakDoubleShotResultDialog extends EditBaseShotResultDialog {

    public interface OnCompakEditShotListener extends EditBaseShotDialog.OnEditShotListener {
        void onFlipDoublesEdited(Integer flipDoubles);
    }

    public EditCompakDoubleShotResultDialog(Context context, Clay clay, OnEditShotListener listener) {
        super(context, clay, listener);
    }

    @Override
    protected void setupViews() {
        // hide yellow
        RelativeLayout yellowParent = (RelativeLayout) dialogView.findViewById(R.id.yellowContainer);
        // The container is hidden before the base setup runs, while the yellow radio still exists
        // and still gets its listener.
        yellowParent.setVisibility(View.GONE);

        super.setupViews();
    }
}
