/*
 * Wraps an AlertDialog.Builder in a fixed build sequence. The constructor creates the builder, and
 * show() calls build(), which runs the setTitle, setMessage, setLayoutContent and setListeners
 * hooks in that order on the shared builder, applies the cancelable flag and creates the dialog.
 * Subclasses fill the builder only inside those hooks, and they read button labels that fall back
 * to the ok and cancel strings while unset.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import eu.jalvirix.hiengage.beretta.R;

/**
 * AbstractSimpleAlertDialog extending this class allow user to customize their own dialogs
 * it's basic structure define dialog title, message, button content and it's click listeners
 */

public abstract class AbstractSimpleAlertDialog {
    protected AlertDialog.Builder builder;
    protected AlertDialog dialog;
    private Context context;
    private String positiveButton, negativeButton;
    /**
     * One flag drives both back-button cancel, set on the builder in build(), and outside-touch
     * cancel, set on the dialog in show().
     */
    private boolean cancelable = true;

    protected AbstractSimpleAlertDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(getContext());
    }

    public Context getContext() {
        return context;
    }

    public String getPositiveButton() {
        return positiveButton == null ? context.getString(R.string.ok) : positiveButton;
    }

    protected void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public String getNegativeButton() {
        return negativeButton == null ? context.getString(R.string.cancel) : negativeButton;
    }

    protected void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void build() {
        setTitle();
        setMessage();
        setLayoutContent();
        setListeners();

        builder.setCancelable(cancelable);

        dialog = builder.create();
    }

    public void show() {
        // Rebuilds on every call, so setters called after an earlier show take effect; dismiss()
        // only reaches the latest dialog.
        build();

        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    abstract protected void setTitle();

    abstract protected void setMessage();

    abstract protected void setLayoutContent();

    abstract protected void setListeners();
}
