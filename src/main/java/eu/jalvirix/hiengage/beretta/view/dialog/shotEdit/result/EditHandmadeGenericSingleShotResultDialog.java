/*
 * Single-shot result dialog with the restore control hidden, leaving only the title, radio choices
 * and buttons.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result;

import android.content.Context;
import android.view.View;

import eu.jalvirix.hiengage.beretta.model.data.Clay;

public class EditHandmadeGenericSingleShotResultDialog extends EditGenericSingleBaseShotResultDialog {

    public EditHandmadeGenericSingleShotResultDialog(Context context, Clay clay, OnEditShotListener listener) {
        super(context, clay, listener);
    }

    @Override
    protected void setupViews() {
        // Done before super.setupViews, which still attaches the restore click listener.
        restore.setVisibility(View.GONE);
        restore.setClickable(false);
        super.setupViews();
    }
}
