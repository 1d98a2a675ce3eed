package eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * simple dialog with title, a message and 2 buttons positive, negative button
 */

public class SimpleTitleMessageOkCancelDialog extends SimpleTitleMessageOkDialog {

    private final DialogInterface.OnClickListener onCancelClickListener;

    /**
     * @param context
     * @param title   set title of dialog
     * @param message set message of dialog
     */
    public SimpleTitleMessageOkCancelDialog(Context context,
                                            String title,
                                            String message,
                                            DialogInterface.OnClickListener onOkClickListener,
                                            DialogInterface.OnClickListener onCancelClickListener) {
        // The positive label stays unset here, so it falls back to the default "ok" string.
        super(context, title, message, onOkClickListener);
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * @param context
     * @param title   set title of dialog
     * @param message set message of dialog
     */
    public SimpleTitleMessageOkCancelDialog(Context context,
                                            String title,
                                            String message,
                                            String positiveButton,
                                            DialogInterface.OnClickListener onOkClickListener,
                                            DialogInterface.OnClickListener onCancelClickListener) {
        super(context, title, message, positiveButton, onOkClickListener);
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * @param context
     * @param title   set title of dialog
     * @param message set message of dialog
     */
    public SimpleTitleMessageOkCancelDialog(Context context,
                                            String title,
                                            String message,
                                            String positiveButton,
                                            String negativeButton,
                                            DialogInterface.OnClickListener onOkClickListener,
                                            DialogInterface.OnClickListener onCancelClickListener) {
        // The negative label is set after delegating, since only the build step reads it and the
        // field is not final.
        this(context, title, message, positiveButton, onOkClickListener, onCancelClickListener);

        // A null label here keeps the default "cancel" string.
        setNegativeButton(negativeButton);
    }

    @Override
    protected void setLayoutContent() {

    }

    @Override
    protected void setListeners() {
        // Calls the parent first so the positive button is registered too; leaving out this call
        // drops the OK button.
        super.setListeners();
        // A null cancel listener is replaced with one that just dismisses the dialog.
        builder.setNegativeButton(getNegativeButton(), onCancelClickListener == null ? (dialogInterface, i) -> dialogInterface.dismiss() : onCancelClickListener);
    }
}
