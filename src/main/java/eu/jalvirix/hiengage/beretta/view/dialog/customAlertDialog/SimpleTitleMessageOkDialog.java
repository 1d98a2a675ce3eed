package eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * simple dialog with title, a message and default positive button
 */

public class SimpleTitleMessageOkDialog extends SimpleTitleMessageDialog {
    private DialogInterface.OnClickListener onOkClickListener;

    /**
     * @param context
     * @param title   set title of dialog
     * @param message set message of dialog
     */
    public SimpleTitleMessageOkDialog(Context context,
                                      String title,
                                      String message,
                                      DialogInterface.OnClickListener onOkClickListener) {
        super(context, title, message);
        this.onOkClickListener = onOkClickListener;
    }

    /**
     * @param context
     * @param title   set title of dialog
     * @param message set message of dialog
     */
    public SimpleTitleMessageOkDialog(Context context,
                                      String title,
                                      String message,
                                      String positiveButton,
                                      DialogInterface.OnClickListener onOkClickListener) {
        // The label is set after construction; build() reads it later through getPositiveButton().
        this(context, title, message, onOkClickListener);
        setPositiveButton(positiveButton);
    }

    @Override
    protected void setLayoutContent() {

    }

    @Override
    protected void setListeners() {
        // Replaces the parent's dismiss-only button. A null listener is passed on as it is, unlike
        // the cancel button in the subclass.
        builder.setPositiveButton(getPositiveButton(), onOkClickListener);
    }
}
