package eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog;

import android.content.Context;

/**
 * simple dialog with title and a message
 */

public class SimpleTitleMessageDialog extends SimpleMessageDialog {
    private String title;

    /**
     * @param context
     * @param title   set title of dialog
     * @param message set message of dialog
     */
    public SimpleTitleMessageDialog(Context context, String title, String message) {
        // The message is handled by the parent; this class only adds the title.
        super(context, message);
        this.title = title;
    }

    @Override
    protected void setTitle() {
        builder.setTitle(title);
    }
}
