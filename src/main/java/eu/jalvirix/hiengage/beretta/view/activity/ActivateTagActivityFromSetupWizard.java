/*
 * Setup-wizard version of tag activation: it finishes with result code 1003 on save and 1002 on
 * cancel, so the caller can tell the two apart.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.Intent;

public class ActivateTagActivityFromSetupWizard extends ActivateTagActivityParent {
    @Override
    protected void closeActivityOnSave() {
        this.setResult(1003, new Intent());
        finish();
    }

    @Override
    protected void closeActivityOnCancel() {
        this.setResult(1002, new Intent());
        finish();
    }
}
