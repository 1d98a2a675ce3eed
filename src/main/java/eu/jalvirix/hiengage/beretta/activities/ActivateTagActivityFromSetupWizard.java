/*
 * Finishes the tag activation screen with result code 1003 after save and 1002 after cancel, so
 * the caller can tell them apart.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Intent;

public class ActivateTagActivityFromSetupWizard extends ActivateTagActivityParent {
    @Override
    protected void closeActivityOnSave() {
        setResult(1003, new Intent());
        finish();
    }

    @Override
    protected void closeActivityOnCancel() {
        setResult(1002, new Intent());
        finish();
    }
}
