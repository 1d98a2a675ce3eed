/*
 * Asks whether to save changes before leaving, using a title-and-message dialog with save and exit
 * buttons whose texts come from string resources.
 */
package eu.jalvirix.hiengage.beretta.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageOkCancelDialog;

public class SaveToExitDialog extends SimpleTitleMessageOkCancelDialog {

    public SaveToExitDialog(@NonNull Context context, DialogInterface.OnClickListener onPositiveButtonClick, DialogInterface.OnClickListener onNegativeButtonClick) {
        // A null negative listener is replaced with one that only dismisses, so without a caller
        // listener, exit just closes the dialog.
        super(context,
                context.getString(R.string.save_changes_title),
                context.getString(R.string.save_changes_body),
                context.getString(R.string.save),
                context.getString(R.string.exit),
                onPositiveButtonClick,
                onNegativeButtonClick != null ? onNegativeButtonClick : (di, i) -> di.dismiss());
    }
}
