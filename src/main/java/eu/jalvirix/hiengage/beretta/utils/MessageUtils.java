/*
 * Builds the app's AlertDialogs: a plain confirm/cancel dialog, a generic dialog around a custom
 * view, and input dialogs for height, password change, email and phone number. The input dialogs
 * share one pattern. The builder registers a positive button with an empty listener so that the
 * button exists, then the dialog is shown, and only then is the button's View click listener
 * replaced. A failed check therefore keeps the dialog open instead of closing it. Errors are shown
 * on the TextInputLayouts. On success the callback receives the dialog and its widgets so it can
 * show progress, report errors and dismiss the dialog itself.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.activity.AccountActivity;

import java.util.Locale;

public class MessageUtils {

    /**
     * The positive listener is passed through as is, and a null negative listener becomes one that
     * only dismisses. Tapping outside does not cancel, and the dialog is returned unshown.
     */
    public static AlertDialog createCompleteDialog(Context ctx, String title, String message, final DialogInterface.OnClickListener onPositiveClick, final DialogInterface.OnClickListener onNegativeClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setPositiveButton(R.string.ok, onPositiveClick);
        builder.setNegativeButton(R.string.cancel, (onNegativeClick == null)? (dialog, which) -> dialog.dismiss() : onNegativeClick);
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The positive button gets an empty listener, so a tap still closes the dialog through
     * AlertDialog's default handling. That holds unless the caller overrides the button's click
     * listener after show, as createFeetInchesPicker does.
     */
    public static AlertDialog createCustomDialog(Context ctx, View view, String positiveButtonText, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Shows a feet-and-inches picker, with feet 1 to 8 and inches 0 to 11 and no wrap-around, and
     * reports the chosen pair through the callback.
     */
    public static void createFeetInchesPicker(Context ctx, int initialFeet, int initialInches, AccountActivity.OnHeightSelectedCallback callback){
        View view = LayoutInflater.from(ctx).inflate(R.layout.feet_inches_picker, null);
        final NumberPicker feetPicker = (NumberPicker) view.findViewById(R.id.feetPicker);
        final NumberPicker inchesPicker = (NumberPicker) view.findViewById(R.id.inchesPicker);

        feetPicker.setMinValue(1);
        feetPicker.setMaxValue(8);
        feetPicker.setValue(initialFeet);
        feetPicker.setWrapSelectorWheel(false);

        inchesPicker.setMinValue(0);
        inchesPicker.setMaxValue(11);
        inchesPicker.setValue(initialInches);
        inchesPicker.setWrapSelectorWheel(false);

        // The title is empty. The dialog must be shown before getButton is called, because
        // AlertDialog creates its buttons only once it is shown.
        final AlertDialog d = MessageUtils.createCustomDialog(ctx, view, ctx.getString(R.string.ok), "");
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _view) {
                // The dialog is dismissed after the callback, and also when callback is null.
                if (callback != null) {
                    callback.onHeightSelected(feetPicker.getValue(), inchesPicker.getValue());
                }
                d.dismiss();
            }
        });

    }

    public static void createChangePasswordDialog(Context ctx, AccountActivity.OnPasswordChangeClick onPasswordChangeClick){
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_change_password, null);

        final EditText oldPassEditText = (EditText) view.findViewById(R.id.oldPassEditText);
        final EditText pass1EditText = (EditText) view.findViewById(R.id.pass1EditText);
        final EditText pass2EditText = (EditText) view.findViewById(R.id.pass2EditText);

        final TextInputLayout  oldPassayout = (TextInputLayout ) view.findViewById(R.id.oldPassayout);
        final TextInputLayout pass1Layout = (TextInputLayout ) view.findViewById(R.id.pass1Layout);
        final TextInputLayout pass2Layout = (TextInputLayout) view.findViewById(R.id.pass2Layout);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Typing in a field clears its stale error message.
        oldPassEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                oldPassayout.setError(null);
            }
        });

        pass1EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            // Each new-password field clears both errors, since a mismatch is flagged on the two
            // fields together.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                pass1Layout.setError(null);
                pass2Layout.setError(null);
            }
        });

        pass2EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                pass1Layout.setError(null);
                pass2Layout.setError(null);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // This listener is only a placeholder; the real handler is attached after show.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setTitle(ctx.getString(R.string.title_new_password));
        builder.setView(view);

        // Shown before the positive button's listener is swapped, because getButton has no button
        // to return until the dialog is created.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _view) {
                if(!GenericUtils.isValidPassword(oldPassEditText.getText().toString())){
                    oldPassayout.setError(ctx.getString(R.string.error_invalid_password));
                    return;
                }
                if (!GenericUtils.isValidPassword(pass1EditText.getText().toString())) {
                    pass1Layout.setError(ctx.getString(R.string.error_invalid_password));
                    return;
                }
                if (!GenericUtils.isValidPassword(pass2EditText.getText().toString())) {
                    pass2Layout.setError(ctx.getString(R.string.error_invalid_password));
                    return;
                }

                if (!pass1EditText.getText().toString().equals(pass2EditText.getText().toString())) {
                    pass1Layout.setError(ctx.getString(R.string.error_password_mismatch));
                    pass2Layout.setError(ctx.getString(R.string.error_password_mismatch));
                    return;
                }

                // On success the dialog is not dismissed here. The callback gets both passwords
                // plus the dialog, progress bar and layouts, so it can show progress, mark errors
                // and close the dialog.
                pass1Layout.setError(null);
                pass2Layout.setError(null);

                if (onPasswordChangeClick != null) {
                    onPasswordChangeClick.onPasswordChangeClick(oldPassEditText.getText().toString(), pass1EditText.getText().toString(), dialog, progressBar, oldPassayout, pass1Layout, pass2Layout);
                }
            }
        });
    }

    /**
     * Collects an email address in a dialog that tapping outside does not cancel.
     */
    public static void createAssociateEmailDialog(Context ctx, AccountActivity.OnAssociateEmailClick onClickListener){
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_associate_email, null);

        final EditText emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        final TextInputLayout emailLayout = (TextInputLayout) view.findViewById(R.id.emailLayout);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.add_email);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _view) {
                // An invalid address sets the error and shakes the field, and the dialog stays
                // open.
                if (!GenericUtils.isValidEmailAddress(emailEditText.getText().toString())) {
                    emailLayout.setError(ctx.getString(R.string.error_invalid_email));
                    AnimationUtils.shakeView(emailLayout);
                    return;
                }

                emailLayout.setError(null);

                // As with the password dialog, closing on success is left to the callback. It
                // receives the layout, the entered text, the progress bar and the dialog.
                if (onClickListener != null) {
                    onClickListener.OnAssociateEmail(emailLayout, emailEditText.getText().toString(), progressBar, dialog);
                    //Associa mail
                }
            }
        });
    }
    /**
     * Picks the picker language whose code equals the device locale's language, taking the first
     * match in enum order. Falls back to English when none matches.
     */
    private static CountryCodePicker.Language getLocalLanguage(){
        for(CountryCodePicker.Language l : CountryCodePicker.Language.values()){
            if(l.getCode().equals(Locale.getDefault().getLanguage())){
                return l;
            }
        }
        return CountryCodePicker.Language.ENGLISH;
    }
    public static void createAssociateNumberDialog(Context ctx, AccountActivity.OnAssociateNumberClick onClickListener){
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_associate_number, null);


        final EditText phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
        final TextInputLayout phoneLayout = (TextInputLayout) view.findViewById(R.id.textInputPhoneEditText);
        final CountryCodePicker ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
        // The country list starts on the device locale's country: the default is set first, and
        // the reset then selects it.
        ccp.setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
        ccp.resetToDefaultCountry();
        ccp.changeDefaultLanguage(getLocalLanguage());
        ccp.showNameCode(false);
        // The validation container, its layout and the code field are not used in this method.
        // They are only handed to the callback so it can work with them after a number is
        // accepted.
        final RelativeLayout validationContainer = view.findViewById(R.id.validationTextContainer);

        final TextInputLayout textInputValidationLayout = view.findViewById(R.id.validationTextInputLayout);
        final EditText validationEdit = view.findViewById(R.id.validationCodeEditText);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setPositiveButton(R.string.ok, (dialog, whichButton) -> {});
        builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss());
        builder.setTitle(R.string.add_phone);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // isValidPhoneNumber returns null for an invalid number. Otherwise it returns the string
        // that is passed to the callback in place of the raw input.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String countryCode = ccp.getSelectedCountryNameCode();
            String number = phoneEditText.getText().toString();
            String validatedNumber = GenericUtils.isValidPhoneNumber(countryCode, number);
            LogUtils.LOGD("NUMBER", "Inserito " + number);
            if (validatedNumber == null) {
                phoneLayout.setError(ctx.getString(R.string.error_invalid_phone));
                AnimationUtils.shakeView(phoneLayout);
                return;
            }
            LogUtils.LOGD("NUMBER", validatedNumber);

            phoneLayout.setError(null);

            if (onClickListener != null) {
                onClickListener.OnAssociateNumber(validatedNumber, ccp, phoneLayout, validationContainer, validationEdit, textInputValidationLayout, progressBar, dialog);
            }

        });


    }
}
