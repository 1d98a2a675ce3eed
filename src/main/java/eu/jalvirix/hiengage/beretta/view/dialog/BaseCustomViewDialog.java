/*
 * Abstract AlertDialog base for dialogs with a custom layout. onCreate inflates the layout a
 * subclass names, installs it and runs the init and setup hooks, and each show then wires the
 * buttons and widens the window to full width. A subscription that a subclass stores in disposable
 * is disposed when the dialog stops.
 */
package eu.jalvirix.hiengage.beretta.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.disposables.Disposable;

public abstract class BaseCustomViewDialog extends
        androidx.appcompat.app.AlertDialog {


    public final String TAG = "BaseCustomViewDialog";

    protected View dialogView;

    protected Disposable disposable;

    public BaseCustomViewDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStop() {
        if(disposable != null)
            disposable.dispose();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setView runs before super.onCreate, which builds the AlertDialog content from the view
        // set at that point.
        dialogView = LayoutInflater.from(getContext()).inflate(getDialogViewToInflate(), null);
        setView(dialogView);
        initTitle();
        initButtons();
        findViewsByIds();
        setupViews();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // super.show runs onCreate on first display, so the views exist before
        // setupButtonsAndListeners runs, and that method runs again on every show.
        super.show();
        setupButtonsAndListeners();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    protected void initTitle(){

    }

    protected void initButtons(){

    }

    protected abstract void findViewsByIds();
    protected abstract void setupViews();
    protected abstract void setupButtonsAndListeners();
    protected abstract int getDialogViewToInflate();

}
