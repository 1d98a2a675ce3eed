/*
 * Runs a sign-up screen where the user registers with either an email address or a phone number,
 * plus a password and consent checkboxes. onCreate binds the views, wires the listeners, prepares
 * the progress dialog and API client, and starts in email mode. The confirm button sends control
 * to submitEmail or submitPhone depending on isPhoneMode. Each checks the fields in a fixed order,
 * stops at the first failure, and otherwise calls BerettaAPI with a callback. On success, a
 * dialog's OK button returns the registered email or phone to the caller through setResult and
 * closes the screen; on failure a snackbar shows the mapped error. isPhoneMode and formattedNum,
 * both set before the request, are read again when that dialog is confirmed.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.RegistrationResponse;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import java.util.Locale;

public class RegistrationActivity extends AppCompatActivity {

    private static final String TAG = "RegistrationActivity";
    private BerettaAPI berettaAPI;

    /**
     * Chooses which submit path runs and which value goes back as the result extra; onCreate sets
     * it false, so email mode is the starting state.
     */
    private boolean isPhoneMode = false;
    private ProgressDialog progressDialog;
    private AnalyticsManager analyticsManager;
    /**
     * Kept as a field, not a local, because showSuccessDialog reads it later, inside the OK
     * handler, to return the normalized phone number.
     */
    private String formattedNum;
    /**
     * These view references are filled by findViewsByIds and must be set before any method that
     * touches them runs.
     */
    EditText emailEditText;
    TextView emailHintTextView;
    EditText passwordEditText;
    EditText repeatPasswordEditText;
    TextView policyTextView;
    TextView registrationTextView;
    Button confirmButton;

    RelativeLayout emailContainer;

    RelativeLayout tosContainer;
    CheckBox tosCheckBox;
    CheckBox pp2CheckBox;
    CheckBox pp3CheckBox;
    CheckBox pp4CheckBox;

    CountryCodePicker ccp;

    void onClickUsePhone() {
        setPhoneMode(true);
    }

    void onClickUseEmail() {
        setPhoneMode(false);
    }

    /**
     * Text watchers call these on every keystroke, so a validation error disappears as soon as the
     * user edits the field.
     */
    void onEmailChanged() {
        textInputEmail.setError(null);
    }

    void onPhoneNumberChanged() {
        textInputPhone.setError(null);
    }

    /**
     * Both password errors are cleared together because a mismatch error is set on both fields at
     * once.
     */
    void onPasswordChanged() {
        textInputPassword.setError(null);
        textInputRepeatPassword.setError(null);
    }

    void onRepeatPasswordChanged() {
        textInputRepeatPassword.setError(null);
        textInputPassword.setError(null);
    }

    /**
     * Restores the normal tint after the terms checkbox was marked red by validateTosCheckBox;
     * this runs on any click, whether checking or unchecking.
     */
    void onTosChanged() {
        setCheckBoxColor(tosCheckBox, false);
    }
    TextInputLayout textInputEmail;
    TextInputLayout textInputPassword;
    TextInputLayout textInputRepeatPassword;

    TextInputLayout textInputPhone;
    EditText phoneEditText;
    TextView phoneHintTextView;
    RelativeLayout phoneContainer;
    CoordinatorLayout coordinatorLayout;
    ScrollView scrollView;

    /**
     * Despite the name, this is the confirm button's handler and sends registration, not login,
     * through the path for the current mode.
     */
    void onClickLogin() {
        if (isPhoneMode) submitPhone();
        else             submitEmail();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // findViewsByIds must run first, because setupCountryCodePicker, setupPolicyText,
        // setCheckBoxColor and setPhoneMode all use the fields it fills.
        findViewsByIds();
        setViewsListeners();

        analyticsManager = AnalyticsManager.getInstance(this);
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.REGISTRATION);

        // One indeterminate dialog is reused for every request; each callback path dismisses it
        // through showSuccessDialog or showErrorSnackBar.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        berettaAPI = BerettaAPI.getInstance(this);

        setupCountryCodePicker();
        setupPolicyText();
        setCheckBoxColor(tosCheckBox, false);
        setPhoneMode(false);
    }

    private void setViewsListeners() {
        // Each hint text acts as a switch to the other mode: tapping the phone hint enters phone
        // mode, and tapping the email hint goes back.
        findViewById(R.id.phoneHintTextView).setOnClickListener((View view) -> onClickUsePhone());
        findViewById(R.id.emailHintTextView).setOnClickListener((View view) -> onClickUseEmail());

        ((EditText) findViewById(R.id.emailEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onEmailChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(R.id.phoneEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPhoneNumberChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(R.id.passwordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPasswordChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(R.id.repeatPasswordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onRepeatPasswordChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((CheckBox) findViewById(R.id.tosCheckBox)).setOnClickListener((View view) -> onTosChanged());
        ((AppCompatButton) findViewById(R.id.confirmButton)).setOnClickListener((View view) -> onClickLogin());
    }

    private void findViewsByIds(){
        this.pp2CheckBox = (CheckBox) findViewById(R.id.pp2CheckBox);
        this.pp3CheckBox = (CheckBox) findViewById(R.id.pp3CheckBox);
        this.pp4CheckBox = (CheckBox) findViewById(R.id.pp4CheckBox);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        this.textInputEmail = (TextInputLayout) findViewById(R.id.textInputEmailEditText);
        this.textInputPhone = (TextInputLayout) findViewById(R.id.textInputPhoneEditText);
        this.confirmButton = (Button)findViewById(R.id.confirmButton);
        this.emailEditText = (EditText)findViewById(R.id.emailEditText);
        this.phoneEditText = (EditText)findViewById(R.id.phoneEditText);
        this.phoneContainer = (RelativeLayout)findViewById(R.id.phoneContainer);
        this.emailContainer = (RelativeLayout)findViewById(R.id.emailContainer);
        this.ccp = (CountryCodePicker) findViewById(R.id.ccp) ;
        this.policyTextView = (TextView) findViewById(R.id.policyTextView);
        this.tosCheckBox = (CheckBox) findViewById(R.id.tosCheckBox);
        this.tosContainer = (RelativeLayout) findViewById(R.id.tosContainer);
        this.emailHintTextView = (TextView) findViewById(R.id.emailHintTextView);
        this.phoneHintTextView = (TextView) findViewById(R.id.phoneHintTextView);
        this.textInputPassword = (TextInputLayout) findViewById(R.id.textInputPasswordEditText);
        this.passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        this.textInputRepeatPassword = (TextInputLayout) findViewById(R.id.textInputRepeatPasswordEditText);
        this.repeatPasswordEditText = (EditText) findViewById(R.id.repeatPasswordEditText);
        this.registrationTextView = (TextView) findViewById(R.id.registrationTextView);
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Builds the consent sentence with two tappable phrases; each span logs a screen event before
     * opening the localized terms or privacy page.
     */
    private void setupPolicyText() {
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override public void onClick(View textView) {
                analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.TC);
                GenericUtils.launchWebsite(RegistrationActivity.this, berettaAPI.getLocalizedTosUrl(), getString(R.string.beta_tos));
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override public void onClick(View textView) {
                analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.PP);
                GenericUtils.launchWebsite(RegistrationActivity.this, berettaAPI.getLocalizedPrivacyUrl(), getString(R.string.linked_pp));
            }
        };
        
        String acceptTosText = getString(R.string.accept_tos);
        String linkedTosText = getString(R.string.linked_tos);
        String linkedPpText = getString(R.string.linked_pp);
        policyTextView.setText(acceptTosText);
        // The phrase array and span array are given in matching order, pairing the terms phrase
        // with termsSpan and the privacy phrase with privacySpan.
        GenericUtils.makeLinks(policyTextView, new String[]{linkedTosText, linkedPpText}, new ClickableSpan[]{termsSpan, privacySpan});
    }

    /**
     * Scrolls so the view's top offset becomes the scroll position; when show is false it does
     * nothing, but every caller here passes true.
     */
    private void scrollToView(final View view, boolean show) {
        if (show) scrollView.smoothScrollTo(0, view.getTop());
    }

    private void setupCountryCodePicker() {
        // Uses the device region code, such as "IT", as the default, then resetToDefaultCountry
        // applies it as the current selection.
        ccp.setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
        ccp.resetToDefaultCountry();
        ccp.changeDefaultLanguage(getLocalLanguage());
        ccp.showNameCode(false);
    }

    /**
     * Matches the device language code against each picker language; for example, a device set to
     * "it" selects the enum whose code is "it", and ENGLISH is the fallback when nothing matches.
     */
    private CountryCodePicker.Language getLocalLanguage() {
        for (CountryCodePicker.Language languageCountry : CountryCodePicker.Language.values())
            if (languageCountry.getCode().equals(Locale.getDefault().getLanguage()))
                return languageCountry;

        return CountryCodePicker.Language.ENGLISH;
    }

    /**
     * Shows exactly one input container, plus the hint for the other mode so the user can switch
     * back; in phone mode the email container and phone hint are hidden and the email hint is
     * shown.
     */
    private void setPhoneMode(boolean phoneMode) {
        isPhoneMode = phoneMode;
        emailContainer.setVisibility(phoneMode? View.GONE : View.VISIBLE);
        phoneContainer.setVisibility(phoneMode? View.VISIBLE : View.GONE);
        phoneHintTextView.setVisibility(phoneMode? View.GONE : View.VISIBLE);
        emailHintTextView.setVisibility(phoneMode? View.VISIBLE : View.GONE);
        registrationTextView.setText(getString(phoneMode? R.string.phone_registration : R.string.email_registration));
    }

    private void submitEmail() {
        // Checks run in order (email, passwords, terms), so only the first invalid section is
        // flagged, scrolled to and shaken.
        if (!validateEmail()) return;
        if (!validateAndComparePassword()) return;
        if (!validateTosCheckBox()) return;
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // The three pp checkboxes are optional and are sent as they are; only the terms checkbox
        // blocks submission.
        progressDialog.show();
        berettaAPI.registerEmail(email, password, pp2CheckBox.isChecked(), pp3CheckBox.isChecked(), pp4CheckBox.isChecked(), new BerettaAPI.RegistrationCallback() {
            @Override public void onResponse() {
                analyticsManager.trackSignUpEvent(AnalyticsManager.SignupMethod.EMAIL);
                showSuccessDialog(getString(R.string.message_title_registration), getString(R.string.message_registration_email));
            }

            @Override public void onError(RegistrationResponse.RegistrationError errorCode) {
                // Starts from the generic server error; only the two codes handled below replace
                // it, and any other code keeps the generic text.
                String error = getString(R.string.error_server);
                switch (errorCode) {
                    case VALIDATION_ERROR:
                        error = getString(R.string.error_invalid_email);
                        break;
                    case USER_FOUND_WITH_THIS_EMAIL:
                        error = getString(R.string.error_user_exists);
                        break;
                }
                showErrorSnackBar(error);
            }

            @Override public void onNetworkError() {
                showErrorSnackBar(getString(R.string.error_internet));
            }
        });
    }

    private void submitPhone() {
        // validatePhoneNumber returns the normalized number, or null when invalid, and the result
        // is stored for the later success dialog.
        formattedNum = validatePhoneNumber();
        if (formattedNum == null) return;
        if (!validateAndComparePassword()) return;
        if (!validateTosCheckBox()) return;
        Log.d("NUMBER", formattedNum);

        String password = passwordEditText.getText().toString();
        progressDialog.show();
        berettaAPI.registerPhone(formattedNum, password, pp2CheckBox.isChecked(), pp3CheckBox.isChecked(), pp4CheckBox.isChecked(), new BerettaAPI.RegistrationCallback() {
            @Override public void onResponse() {
                analyticsManager.trackSignUpEvent(AnalyticsManager.SignupMethod.MOBILE_PHONE);
                showSuccessDialog(getString(R.string.message_title_registration), getString(R.string.message_registration_phone));
            }

            @Override public void onError(RegistrationResponse.RegistrationError errorCode) {
                String error = getString(R.string.error_server);
                switch (errorCode) {
                    case VALIDATION_ERROR:
                        error = getString(R.string.error_invalid_phone);
                        break;
                    case USER_FOUND_WITH_THIS_PHONE_NUMBER:
                        error = getString(R.string.error_user_exists);
                        break;
                }
                showErrorSnackBar(error);
            }

            @Override public void onNetworkError() {
                showErrorSnackBar(getString(R.string.error_internet));
            }
        });
    }

    /**
     * Posted with runOnUiThread so the dialog work happens on the UI thread even if the callback
     * arrives from another thread.
     */
    private void showSuccessDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progressDialog.dismiss();
                MessageUtils.createDialog(RegistrationActivity.this, title, message, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Intent result = new Intent();
                        // Returns the normalized phone number in phone mode, or the email exactly
                        // as typed in email mode, under the "result" key with RESULT_OK.
                        result.putExtra("result", isPhoneMode? formattedNum :emailEditText.getText().toString());
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                }).show();
            }
        });
    }

    /**
     * Dismissal is posted to the UI thread so the progress dialog closes even when an error
     * callback arrives from another thread.
     */
    private void showErrorSnackBar(String message) {
        MessageUtils.showSnackBar(this, coordinatorLayout, message, 0);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns false and marks the terms checkbox in red when it is unchecked; the red tint stays
     * until the checkbox is clicked again.
     */
    private boolean validateTosCheckBox() {
        if (!tosCheckBox.isChecked()) {
            scrollToView(tosContainer, true);
            setCheckBoxColor(tosCheckBox, true);
            AnimationUtils.shakeView(tosContainer);
            return false;
        }
        return true;
    }

    /**
     * Checks each password on its own first, then checks that the two are equal, clearing errors
     * on every passing step so stale messages do not remain.
     */
    private boolean validateAndComparePassword() {
        String password = passwordEditText.getText().toString();
        String repeatPassword = repeatPasswordEditText.getText().toString();

        if (!GenericUtils.isValidPassword(password)) {
            textInputPassword.setError(getString(R.string.error_invalid_password));
            scrollToView(textInputPassword, true);
            AnimationUtils.shakeView(textInputPassword);
            return false;
        } else textInputPassword.setError(null);

        if (!GenericUtils.isValidPassword(repeatPassword)) {
            textInputRepeatPassword.setError(getString(R.string.error_invalid_password));
            scrollToView(textInputRepeatPassword, true);
            AnimationUtils.shakeView(textInputRepeatPassword);
            return false;
        } else textInputRepeatPassword.setError(null);

        // Runs only when both strings already pass the validity check; if they differ, both fields
        // get the mismatch error and shake, and the view scrolls to the first field.
        if (!password.equals(repeatPassword)) {
            textInputPassword.setError(getString(R.string.error_password_mismatch));
            textInputRepeatPassword.setError(getString(R.string.error_password_mismatch));
            scrollToView(textInputPassword, true);
            AnimationUtils.shakeView(textInputPassword);
            AnimationUtils.shakeView(textInputRepeatPassword);
            return false;
        } else {
            textInputPassword.setError(null);
            textInputRepeatPassword.setError(null);
        }
        return true;
    }

    /**
     * Returns true only when GenericUtils accepts the trimmed-free text exactly as typed; a
     * failure sets the field error, scrolls to it and shakes it.
     */
    private boolean validateEmail() {
        String email = emailEditText.getText().toString();

        if (!GenericUtils.isValidEmailAddress(email)) {
            textInputEmail.setError(getString(R.string.error_invalid_email));
            scrollToView(textInputEmail, true);
            AnimationUtils.shakeView(textInputEmail);
            return false;
        }

        textInputEmail.setError(null);
        return true;
    }

    /**
     * Validates the typed digits against the selected country's two-letter code; a null result
     * marks the field as invalid and is returned so the caller can stop.
     */
    private String validatePhoneNumber() {
        String countryCode = ccp.getSelectedCountryNameCode();
        String insertedPhone = phoneEditText.getText().toString();
        String phoneNumber = GenericUtils.isValidPhoneNumber(countryCode, insertedPhone);

        LogUtils.LOGD("NUMBER", "Inserito " + insertedPhone);

        if (phoneNumber == null) {
            textInputPhone.setError(getString(R.string.error_invalid_phone));
            scrollToView(textInputPhone, true);
            AnimationUtils.shakeView(textInputPhone);
        } else {
            LogUtils.LOGD("NUMBER", phoneNumber);
            textInputPhone.setError(null);
        }
        return phoneNumber;
    }

    /**
     * Builds a two-state tint in which the first matching state wins: the unchecked entry gets red
     * when hasError is true and the primary color otherwise, while checked always gets the primary
     * color.
     */
    private void setCheckBoxColor(CheckBox checkbox, boolean hasError) {
        int colorEnabled = ContextCompat.getColor(this, R.color.colorPrimary);
        int colorDisabled = hasError? ContextCompat.getColor(this, R.color.colorRed) : colorEnabled;

        ColorStateList checkBoxColors = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        colorDisabled,
                        colorEnabled
                }
        );
        // Applied through CompoundButtonCompat so the tint works on the CheckBox regardless of
        // which widget library supplies it.
        CompoundButtonCompat.setButtonTintList(checkbox, checkBoxColors);
    }
}
