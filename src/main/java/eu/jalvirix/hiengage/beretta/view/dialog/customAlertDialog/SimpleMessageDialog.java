/*
 * Message-only alert: the title is an empty string, the layout hook adds nothing, and a single
 * positive button dismisses the dialog, labelled from the ok string unless changed.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog;

import android.content.Context;

public class SimpleMessageDialog extends AbstractSimpleAlertDialog {
    private String message;

    public SimpleMessageDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void setTitle() {
        builder.setTitle("");
    }

    @Override
    protected void setMessage() {
        builder.setMessage(message);
    }

    @Override
    protected void setLayoutContent() {

    }

    @Override
    protected void setListeners() {
        builder.setPositiveButton(getPositiveButton(), (dialogInterface, i) -> dialogInterface.dismiss());
    }
}
