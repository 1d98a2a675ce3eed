/*
 * Adds nothing to the base result dialog and reuses its layout, preselection and save logic
 * unchanged under its own type.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.data.Clay;

public class EditGenericSingleBaseShotResultDialog extends EditBaseShotResultDialog {

    public EditGenericSingleBaseShotResultDialog(Context context, Clay clay, OnEditShotListener listener) {
        super(context, clay, listener);
    }
}
