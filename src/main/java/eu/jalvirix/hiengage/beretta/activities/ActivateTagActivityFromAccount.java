/*
 * Closes the inherited tag activation screen by finishing on both save and cancel.
 */
package eu.jalvirix.hiengage.beretta.activities;

public class ActivateTagActivityFromAccount extends ActivateTagActivityParent {

    @Override
    protected void closeActivityOnSave() {
        finish();
    }

    @Override
    protected void closeActivityOnCancel() {
        finish();
    }
}
