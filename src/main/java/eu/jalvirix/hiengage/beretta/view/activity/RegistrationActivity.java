/*
 * Drives a sign-up screen where the user registers with either an email address or a phone number,
 * plus a password typed twice and a required terms checkbox. onCreate binds the views and wires
 * their listeners, then prepares analytics, a reusable progress dialog, the two repositories, the
 * country picker and the policy link text. The isPhoneMode flag is switched by the two hint links
 * and decides which submit path the confirm button runs. Each submit path runs its validators in
 * order and then sends the credentials and three optional consent flags to the repository. A
 * success dialog returns the email or formatted number as a "result" extra with RESULT_OK, and any
 * failure shows a snackbar.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.ProgressDialog;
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
import eu.jalvirix.hiengage.beretta.model.remote.repo.AccountManagementRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacyAndTermsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.RegistrationResponse;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageOkDialog;

import java.util.Locale;

public class RegistrationActivity extends AppCompatActivity {

    private static final String TAG = "RegistrationActivity";

    private ProgressDialog progressDialog;
    private AccountManagementRepo accountManagementRepo;
    private PrivacyAndTermsRepo privacyAndTermsRepo;
    /**
     * Decides which input container is visible, which submit method onClickLogin calls, and which
     * value showSuccessDialog returns; it is changed only through setPhoneMode, so the flag and
     * the visible form stay in step.
     */
    private boolean isPhoneMode = false;
    private AnalyticsManager analyticsManager;

    EditText emailEditText;
    RelativeLayout emailContainer;
    RelativeLayout phoneContainer;
    TextView emailHintTextView;
    TextView phoneHintTextView;
    EditText phoneEditText;
    EditText passwordEditText;
    EditText repeatPasswordEditText;
    TextView policyTextView;
    CountryCodePicker ccp;
    CheckBox tosCheckBox;
    RelativeLayout tosContainer;
    TextInputLayout textInputEmail;
    TextInputLayout textInputPhone;
    TextInputLayout textInputPassword;
    TextInputLayout textInputRepeatPassword;
    CoordinatorLayout coordinatorLayout;
    TextView registrationTextView;
    ScrollView scrollView;
    Button confirmButton;

    CheckBox pp2CheckBox;
    CheckBox pp3CheckBox;
    CheckBox pp4CheckBox;

    /**
     * Written by every phone submit attempt and null when validation failed; the success dialog
     * reads it later as the returned value in phone mode.
     */
    private String formattedNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // Must run before anything that touches the view fields; the listeners registered next
        // also call methods that use these fields.
        findViewsByIds();
        setViewsListeners();

        analyticsManager = AnalyticsManager.getInstance(this);
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.REGISTRATION);

        // Created once and reused for every submit; submit methods show it, and showSuccessDialog
        // or showErrorSnackBar dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        accountManagementRepo = AccountManagementRepo.getInstance(this);
        privacyAndTermsRepo = PrivacyAndTermsRepo.getInstance(this);

        setupCountryCodePicker();
        setupPolicyText();

        // Starts with the checkbox in its normal tint and the email form shown.
        setCheckBoxColor(tosCheckBox, false);
        setPhoneMode(false);
    }

    private void setViewsListeners() {
        // The phone hint is visible only in email mode and the email hint only in phone mode, so
        // each tap switches to the other mode.
        findViewById(R.id.phoneHintTextView).setOnClickListener(view -> this.onClickUsePhone());
        findViewById(R.id.emailHintTextView).setOnClickListener(view -> this.onClickUseEmail());

        ((EditText) findViewById(R.id.emailEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                RegistrationActivity.this.onEmailChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((EditText) findViewById(R.id.phoneEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                RegistrationActivity.this.onPhoneNumberChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((EditText) findViewById(R.id.passwordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                RegistrationActivity.this.onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((EditText) findViewById(R.id.repeatPasswordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                RegistrationActivity.this.onRepeatPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((CheckBox) findViewById(R.id.tosCheckBox)).setOnClickListener(view -> this.onTosChanged());
        ((AppCompatButton) findViewById(R.id.confirmButton)).setOnClickListener(view -> this.onClickLogin());
    }

    void onClickUsePhone() {
        setPhoneMode(true);
    }

    void onClickUseEmail() {
        setPhoneMode(false);
    }

    void onEmailChanged() {
        textInputEmail.setError(null);
    }

    void onPhoneNumberChanged() {
        textInputPhone.setError(null);
    }

    /**
     * Both password errors are cleared because a mismatch error is placed on both fields at once.
     */
    void onPasswordChanged() {
        textInputPassword.setError(null);
        textInputRepeatPassword.setError(null);
    }

    void onRepeatPasswordChanged() {
        // Mirrors onPasswordChanged, so editing either password field clears both errors.
        textInputRepeatPassword.setError(null);
        textInputPassword.setError(null);
    }

    void onTosChanged() {
        setCheckBoxColor(tosCheckBox, false);
    }

    /**
     * Dispatches on isPhoneMode, so the same button submits either the email form or the phone
     * form.
     */
    void onClickLogin() {
        if (isPhoneMode) {
            submitPhone();
        } else {
            submitEmail();
        }
    }

    private void findViewsByIds() {
        pp2CheckBox = findViewById(R.id.pp2CheckBox);
        pp3CheckBox = findViewById(R.id.pp3CheckBox);
        pp4CheckBox = findViewById(R.id.pp4CheckBox);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        textInputEmail = findViewById(R.id.textInputEmailEditText);
        textInputPhone = findViewById(R.id.textInputPhoneEditText);
        confirmButton = findViewById(R.id.confirmButton);
        emailEditText = findViewById(R.id.emailEditText);
        phoneEditText = findViewById(R.id.phoneEditText);
        phoneContainer = findViewById(R.id.phoneContainer);
        emailContainer = findViewById(R.id.emailContainer);
        ccp = findViewById(R.id.ccp);
        policyTextView = findViewById(R.id.policyTextView);
        tosCheckBox = findViewById(R.id.tosCheckBox);
        tosContainer = findViewById(R.id.tosContainer);
        emailHintTextView = findViewById(R.id.emailHintTextView);
        phoneHintTextView = findViewById(R.id.phoneHintTextView);
        textInputPassword = findViewById(R.id.textInputPasswordEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        textInputRepeatPassword = findViewById(R.id.textInputRepeatPasswordEditText);
        repeatPasswordEditText = findViewById(R.id.repeatPasswordEditText);
        registrationTextView = findViewById(R.id.registrationTextView);
        scrollView = findViewById(R.id.scrollView);
    }

    /**
     * Builds two clickable links inside the acceptance text; each logs its own analytics screen
     * before opening the localized page from the privacy repository.
     */
    private void setupPolicyText() {
        ClickableSpan termsOfServiceClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.TC);
                GenericUtils.launchWebsite(RegistrationActivity.this, privacyAndTermsRepo.getLocalizedTosUrl(),
                        RegistrationActivity.this.getString(R.string.beta_tos));
            }
        };
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.PP);
                GenericUtils.launchWebsite(RegistrationActivity.this, privacyAndTermsRepo.getLocalizedPrivacyUrl(),
                        RegistrationActivity.this.getString(R.string.linked_pp));
            }
        };

        String originalText = getString(R.string.accept_tos);
        // The link texts and the span array below are passed in the same order: terms first,
        // privacy second.
        String[] strings = {getString(R.string.linked_tos), getString(R.string.linked_pp)};

        // The plain text is set first, and makeLinks then receives the view that already holds it.
        policyTextView.setText(originalText);
        GenericUtils.makeLinks(policyTextView, strings, new ClickableSpan[] {termsOfServiceClick, privacyPolicyClick});
    }

    /**
     * Scrolls only when needsFocus is true; every caller here passes true. getTop() is measured
     * within the view's parent.
     */
    private void scrollToView(View view, boolean needsFocus) {
        if (needsFocus) {
            scrollView.smoothScrollTo(0, view.getTop());
        }
    }

    private void setupCountryCodePicker() {
        // Takes the default country from the device locale's region, for example a region code of
        // "IT" preselects Italy; resetToDefaultCountry then applies that default to the current
        // selection.
        ccp.setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
        ccp.resetToDefaultCountry();

        ccp.changeDefaultLanguage(getLocalLanguage());
        ccp.showNameCode(false);
    }

    /**
     * Compares each library language code with the device's ISO language code and returns the
     * first match. For example, device language "fr" picks the entry whose code is "fr" if one
     * exists. English is the fallback when nothing matches.
     */
    private CountryCodePicker.Language getLocalLanguage() {
        CountryCodePicker.Language[] languages = CountryCodePicker.Language.values();
        for (CountryCodePicker.Language lang : languages) {
            if (lang.getCode().equals(Locale.getDefault().getLanguage())) {
                return lang;
            }
        }
        return CountryCodePicker.Language.ENGLISH;
    }

    /**
     * Sets the flag and every mode-dependent view together: exactly one of the email and phone
     * containers is visible, the hint shown is the one leading to the other mode, and the title
     * matches the mode.
     */
    private void setPhoneMode(boolean phoneMode) {
        isPhoneMode = phoneMode;
        emailContainer.setVisibility(isPhoneMode ? View.GONE : View.VISIBLE);
        phoneContainer.setVisibility(isPhoneMode ? View.VISIBLE : View.GONE);
        phoneHintTextView.setVisibility(isPhoneMode ? View.GONE : View.VISIBLE);
        emailHintTextView.setVisibility(isPhoneMode ? View.VISIBLE : View.GONE);
        registrationTextView.setText(getString(isPhoneMode ? R.string.phone_registration : R.string.email_registration));
    }

    private void submitEmail() {
        // The && chain stops at the first failing check, so one tap marks and shakes only one
        // problem. For example, an invalid email means the passwords are not checked yet.
        if (validateEmail() && validateAndComparePassword() && validateTosCheckBox()) {
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();

            // Shown before the asynchronous call; every callback path below ends by dismissing it.
            progressDialog.show();

            // The three consent boxes are sent as they stand; unlike the terms box, none of them
            // blocks submission.
            accountManagementRepo.registerEmail(email, password,
                    pp2CheckBox.isChecked(),
                    pp3CheckBox.isChecked(),
                    pp4CheckBox.isChecked(),
                    new BerettaApi.RegistrationCallback() {
                @Override
                public void onResponse() {
                    analyticsManager.trackSignUpEvent(AnalyticsManager.SignupMethod.EMAIL);
                    showSuccessDialog(getString(R.string.message_title_registration),
                            getString(R.string.message_registration_email));
                }

                @Override
                public void onError(RegistrationResponse.RegistrationError error) {
                    // The generic server message covers every error that the switch does not name;
                    // in this path VALIDATION_ERROR means the email was rejected.
                    String errorMessage = getString(R.string.error_server);
                    switch (error) {
                        case VALIDATION_ERROR:
                            errorMessage = getString(R.string.error_invalid_email);
                            break;
                        case USER_FOUND_WITH_THIS_EMAIL:
                            errorMessage = getString(R.string.error_user_exists);
                            break;
                    }
                    showErrorSnackBar(errorMessage);
                }

                @Override
                public void onNetworkError() {
                    showErrorSnackBar(getString(R.string.error_internet));
                }
            });
        }
    }

    private void submitPhone() {
        // Kept in a field because the success dialog needs the normalized number after the
        // asynchronous call returns.
        formattedNum = validatePhoneNumber();

        // A null formattedNum stops the chain before the password and terms checks, just as
        // validateEmail does in the email path.
        if (formattedNum != null && validateAndComparePassword() && validateTosCheckBox()) {
            Log.d("NUMBER", formattedNum);

            String password = passwordEditText.getText().toString();

            progressDialog.show();

            accountManagementRepo.registerPhone(formattedNum, password,
                    pp2CheckBox.isChecked(),
                    pp3CheckBox.isChecked(),
                    pp4CheckBox.isChecked(),
                    new BerettaApi.RegistrationCallback() {
                @Override
                public void onResponse() {
                    analyticsManager.trackSignUpEvent(AnalyticsManager.SignupMethod.MOBILE_PHONE);
                    showSuccessDialog(getString(R.string.message_title_registration),
                            getString(R.string.message_registration_phone));
                }

                @Override
                public void onError(RegistrationResponse.RegistrationError error) {
                    // The generic message is the default; in this path VALIDATION_ERROR means the
                    // phone number was rejected, and the duplicate case is the phone variant.
                    String errorMessage = getString(R.string.error_server);

                    switch (error) {
                        case VALIDATION_ERROR:
                            errorMessage = getString(R.string.error_invalid_phone);
                            break;
                        case USER_FOUND_WITH_THIS_PHONE_NUMBER:
                            errorMessage = getString(R.string.error_user_exists);
                            break;
                    }
                    showErrorSnackBar(errorMessage);
                }

                @Override
                public void onNetworkError() {
                    showErrorSnackBar(getString(R.string.error_internet));
                }
            });
        }
    }

    private void showSuccessDialog(String title, String message){
        // runOnUiThread lets the repository callback arrive on any thread while the dialog work
        // still runs on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();

                new SimpleTitleMessageOkDialog(RegistrationActivity.this, title,
                        message, (dialogInterface, i) -> {
                    // The returned value depends on isPhoneMode at the moment OK is tapped: either
                    // the stored formatted number or the current email field text.
                    Intent returnIntent = new Intent();
                    String value;

                    if (isPhoneMode) {
                        value = formattedNum;
                    } else {
                        value = emailEditText.getText().toString();
                    }

                    returnIntent.putExtra("result", value);
                    // The caller receives RESULT_OK and the "result" extra only after the user
                    // confirms the dialog, and the screen then closes.
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }).show();
            }
        });
    }

    private void showErrorSnackBar(String message) {

        SnackBarHelper.show(this, coordinatorLayout, message);
        // Dismissing the progress dialog is posted to the UI thread because error callbacks may
        // arrive from another thread.
        RegistrationActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * If the box is unchecked, the method scrolls to the container, turns the unchecked tint red,
     * shakes the container and returns false. The red tint stays until onTosChanged resets it.
     */
    private boolean validateTosCheckBox() {
        boolean result = true;
        if (!tosCheckBox.isChecked()) {
            scrollToView(tosContainer, true);
            setCheckBoxColor(tosCheckBox, true);
            AnimationUtils.shakeView(tosContainer);
            result = false;
        }
        return result;
    }

    /**
     * Runs three ordered checks: the password format, then the repeat format, then whether they
     * are equal. Each failure sets the error, scrolls, shakes the field and returns false. For
     * example, "abc12345" and "abc12346" may both pass the format checks, but they reach the third
     * check and mark both fields with the mismatch error.
     */
    private boolean validateAndComparePassword() {
        String password = passwordEditText.getText().toString();
        String repeatPassword = repeatPasswordEditText.getText().toString();
        // validate password
        if (!GenericUtils.isValidPassword(password)) {
            textInputPassword.setError(getString(R.string.error_invalid_password));
            scrollToView(textInputPassword, true);
            AnimationUtils.shakeView(textInputPassword);
            return false;
        }
        // Clears the error from an earlier attempt once this step passes, so stale messages do not
        // remain when a later step fails.
        textInputPassword.setError(null);
        // validate repeat password
        if (!GenericUtils.isValidPassword(repeatPassword)) {
            textInputRepeatPassword.setError(getString(R.string.error_invalid_password));
            scrollToView(textInputRepeatPassword, true);
            AnimationUtils.shakeView(textInputRepeatPassword);
            return false;
        }
        textInputRepeatPassword.setError(null);
        // compare
        if (!password.equals(repeatPassword)) {
            textInputPassword.setError(getString(R.string.error_password_mismatch));
            textInputRepeatPassword.setError(getString(R.string.error_password_mismatch));
            scrollToView(textInputPassword, true);
            AnimationUtils.shakeView(textInputPassword);
            AnimationUtils.shakeView(textInputRepeatPassword);
            return false;
        }
        textInputPassword.setError(null);
        textInputRepeatPassword.setError(null);
        return true;
    }

    /**
     * Returns true and clears the error for a valid address; otherwise it marks, scrolls to and
     * shakes the email field.
     */
    private boolean validateEmail() {
        String email = emailEditText.getText().toString();
        boolean result = true;
        if (!GenericUtils.isValidEmailAddress(email)) {
            textInputEmail.setError(getString(R.string.error_invalid_email));
            scrollToView(textInputEmail, true);
            AnimationUtils.shakeView(textInputEmail);
            result = false;
        } else {
            textInputEmail.setError(null);
        }
        return result;
    }

    /**
     * Returns the number formatted by GenericUtils for the country chosen in the picker, or null
     * when it is invalid; callers treat null as failure.
     */
    private String validatePhoneNumber() {
        String defaultCountryNameCode = ccp.getSelectedCountryNameCode();
        String phoneNumber = phoneEditText.getText().toString();
        // The selected country's name code gives the number its context, so the same digits can
        // pass or fail depending on the picker.
        String result = GenericUtils.isValidPhoneNumber(defaultCountryNameCode, phoneNumber);
        LogUtils.LOGD("NUMBER","Inserito "+phoneNumber);
        if (result == null) {
            textInputPhone.setError(getString(R.string.error_invalid_phone));
            scrollToView(textInputPhone, true);
            AnimationUtils.shakeView(textInputPhone);
        } else {
            LogUtils.LOGD("NUMBER",result);
            textInputPhone.setError(null);
        }
        return result;
    }

    /**
     * Builds a two-state tint: the checked state is always the primary color, and isError changes
     * only the unchecked state to red. So once the user checks the box it looks normal even before
     * onTosChanged runs.
     */
    private void setCheckBoxColor(CheckBox checkBox, boolean isError) {
        int colorAccent = ContextCompat.getColor(RegistrationActivity.this, R.color.colorPrimary);
        int colorError = colorAccent;
        if (isError) {
            colorError = ContextCompat.getColor(RegistrationActivity.this, R.color.colorRed);
        }
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        colorError,
                        colorAccent
                }
        );
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
    }
}
