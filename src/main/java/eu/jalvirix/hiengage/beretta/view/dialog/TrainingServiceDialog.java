/*
 * Shows a dialog for signing in to the training service with a one-time code. The constructor
 * inflates it and shows it at once with a spinner, and setOtp and setUserId refresh it as the
 * values arrive. Once both are present, the code appears with copy controls and the positive
 * button opens the service's OTP login page in a browser. Until then, or after setError, that
 * button only dismisses the dialog.
 */
package eu.jalvirix.hiengage.beretta.view.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

public class TrainingServiceDialog {

    AlertDialog dialog;
    View dialogView;
    Activity activity;

    TextView errorMessage;
    RelativeLayout otpContainer;
    TextView otpTextView;
    TextView otpCopyButton;
    ImageView otpCopyIcon;
    ProgressBar progressBar;

    Long userId;
    String otpCode;

    /**
     * An empty code counts as missing, so the two shorter constructors open in the loading state.
     */
    public TrainingServiceDialog(Activity activity, Long userId, String otpCode) {
        this.activity = activity;
        this.userId = userId;
        this.otpCode = otpCode;

        buildDialog();
    }

    public TrainingServiceDialog(Activity activity, Long userId) {
        this(activity,userId, "");
    }

    public TrainingServiceDialog(Activity activity) {
        this(activity,null, "");
    }

    public void buildDialog() {

        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_training_service_otp, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Both buttons dismiss by default, and updateDialogData later replaces the positive
        // button's click handler.
        builder.setPositiveButton(R.string.training_service_popup_next, (dialog1, which) -> dialog1.dismiss());
        builder.setNegativeButton(R.string.training_service_popup_cancel, (dialog1, which) -> dialog1.dismiss());
        builder.setView(dialogView);
        dialog = builder.create();

        findViewsByIds();
        setViewsListeners();

        // getButton returns null until the dialog is shown, so show must come before
        // updateDialogData.
        dialog.show();

        updateDialogData();
    }

    public void setOtp(String otpCode) {
        this.otpCode = otpCode;

        updateDialogData();
    }

    public void setUserId(Long userId) {
        this.userId = userId;

        updateDialogData();
    }

    private void findViewsByIds() {
        progressBar = dialogView.findViewById(R.id.otp_progress);
        errorMessage = dialogView.findViewById(R.id.errorMessage);
        otpContainer = dialogView.findViewById(R.id.otp_container);
        otpTextView = dialogView.findViewById(R.id.otpEditText);
        otpCopyButton = dialogView.findViewById(R.id.otpCopyButton);
        otpCopyIcon = dialogView.findViewById(R.id.otpCopyIcon);
    }

    private void setViewsListeners() {
        otpCopyButton.setOnClickListener(view -> onClickCopyOtp());
        otpCopyIcon.setOnClickListener(view -> onClickCopyOtp());
    }

    private void updateDialogData() {
        // Any earlier error is hidden on each refresh.
        errorMessage.setVisibility(View.GONE);

        // The code and the user id are both required, and the URL ends with the user id.
        if(otpCode != null && !otpCode.isEmpty() && userId != null) {
            progressBar.setVisibility(View.GONE);
            otpContainer.setVisibility(View.VISIBLE);
            otpTextView.setText(otpCode);

            // A listener set on the Button itself skips the builder's automatic dismiss, so
            // dismiss is called explicitly.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(BerettaApi.getInstance(activity).getBaseUrl() +"training_service/login/otp/" + userId)));
                dialog.dismiss();
            });
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view ->
                dialog.dismiss()
            );
            progressBar.setVisibility(View.VISIBLE);
            otpContainer.setVisibility(View.GONE);
        }
    }

    private void onClickCopyOtp() {
        setClipboard(activity, otpCode);
    }

    @SuppressWarnings("deprecation")
    private void setClipboard(Context context, String text) {
        otpCopyButton.setText(activity.getString(R.string.training_service_popup_copied));
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text",text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Switches to the error state and makes the positive button only dismiss. An AuthException
     * requests logout and sets no message text; network and other errors get a message.
     */
    public void setError(Throwable t) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> dialog.dismiss());
        progressBar.setVisibility(View.GONE);
        otpContainer.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
        if (t instanceof AuthException) {
            Session.getInstance(this.activity).requestLogout(activity);
        } else if (t instanceof NetworkException) {
            errorMessage.setText(activity.getString(R.string.error_server));
        } else {
            errorMessage.setText(activity.getString(R.string.error_internet));
        }
    }
}
