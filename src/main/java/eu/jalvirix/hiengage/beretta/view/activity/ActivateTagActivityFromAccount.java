/*
 * Tag activation screen reached from the account area; it just finishes on both save and cancel
 * without setting a result.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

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
