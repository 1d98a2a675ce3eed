/*
 * Lets a user reset a forgotten password by email or by phone, with a ViewFlipper holding the
 * screens of the phone flow. In email mode a valid address is sent once, and the success dialog
 * closes the activity. In phone mode three requests run in order: the validated number asks for a
 * code, the code is exchanged for a token, and the token is sent with the new password. The fields
 * isPhoneMode, formattedNum and phoneToken carry state between these steps. Every request shows
 * the shared progress dialog first, and each of its callbacks dismisses it and then reports the
 * result.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.repo.AccountManagementRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageOkDialog;

import java.util.Locale;

import okhttp3.Call;

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = "ForgotPasswordActivity";

    //View flipper transitions
    private static final int MAIN_LAYOUT = 0;
    /**
     * These are child positions in viewFlipper, compared with indexOfChild in onBackPressed and
     * passed to setDisplayedChild. They must follow the order of the flipper's children in the
     * layout. Position 0 is the screen where back leaves the activity.
     */
    private static final int PHONE_CODE_LAYOUT = 1;
    private static final int PHONE_FINAL_LAYOUT = 2;

    private AnalyticsManager analyticsManager;

    //Screen status
    private boolean isPhoneMode = false;

    /**
     * One indeterminate dialog is shared by all requests: it is shown before a call starts and
     * dismissed in that call's callbacks.
     */
    private ProgressDialog progressDialog;

    //Views
    ViewFlipper viewFlipper;
    CoordinatorLayout coordinatorLayout;
    /**
     * Filled by findViewsByIds in onCreate. The TextInputLayouts show validation errors and the
     * EditTexts hold the typed text.
     */
    TextInputLayout textInputEmail, textInputPhone, textInputCode;
    EditText emailEditText, phoneEditText;
    EditText codeEditText;
    RelativeLayout phoneContainer, emailContainer;
    CountryCodePicker ccp;
    TextView emailHintTextView, phoneHintTextView, resetTextView;
    TextInputLayout textInputPassword;
    TextInputLayout textInputRepeatPassword;
    EditText passwordEditText;
    EditText repeatPasswordEditText;

    //Web api
    private AccountManagementRepo accountManagementRepo;

    //Tokens
    private String phoneToken;
    /**
     * Set by validatePhoneNumber on every send attempt in phone mode, and sent again by
     * confirmPhoneCode, so the code is checked against the number used in step one. phoneToken is
     * assigned only when code confirmation returns a non-empty string, and it gates the final
     * password request.
     */
    private String formattedNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Views must be bound before setupCountryCodePicker touches ccp and before any watcher or
        // click handler can reach the bound fields.
        findViewsByIds();
        setViewsListeners();
        analyticsManager = AnalyticsManager.getInstance(this);
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.FORGOT_PASSWORD);

        //Init the progress dialog
        progressDialog = new ProgressDialog(this);
        // No progress is reported by the requests, so the dialog only spins with the waiting
        // message.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        //Web API
        accountManagementRepo  = AccountManagementRepo.getInstance(this);
        //Initialize country picker
        setupCountryCodePicker();
    }

    @Override
    public void onBackPressed() {
        // The position of the current child decides where back goes. From PHONE_FINAL_LAYOUT (2)
        // back shows 1, from 1 it shows 0, and only at 0 does the activity close. Stepping back
        // keeps phoneToken and formattedNum.
        int flipsCount = viewFlipper.indexOfChild(viewFlipper.getCurrentView());
        if (flipsCount != MAIN_LAYOUT) {
            viewFlipper.showPrevious();
        } else {
            super.onBackPressed();
        }
    }

    private void setViewsListeners() {
        // The two hint texts switch between phone and email input; only the one for the other mode
        // is visible at a time.
        findViewById(R.id.phoneHintTextView).setOnClickListener(v -> onClickUsePhone());

        findViewById(R.id.emailHintTextView).setOnClickListener(v -> onClickUseEmail());

        ((EditText) findViewById(R.id.emailEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onEmailChanged();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) findViewById(R.id.phoneEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPhoneNumberChanged();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) findViewById(R.id.codeEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onCodeChanged();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) findViewById(R.id.passwordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPasswordChanged();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) findViewById(R.id.repeatPasswordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onRepeatPasswordChanged();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Each button runs local validation first and starts its network request only if that
        // passes.
        findViewById(R.id.confirmCodeButton).setOnClickListener(v -> onClickConfirmCode());

        findViewById(R.id.confirmPasswordButton).setOnClickListener(v -> onClickConfirmPassword());

        findViewById(R.id.sendRequestButton).setOnClickListener(v -> onClickSendRequest());
    }

    private void findViewsByIds() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        textInputEmail = (TextInputLayout) findViewById(R.id.textInputEmailEditText);

        textInputPhone = (TextInputLayout) findViewById(R.id.textInputPhoneEditText);

        emailEditText = (EditText) findViewById(R.id.emailEditText);

        phoneEditText = (EditText) findViewById(R.id.phoneEditText);

        phoneContainer = (RelativeLayout) findViewById(R.id.phoneContainer);

        emailContainer = (RelativeLayout) findViewById(R.id.emailContainer);

        ccp = (CountryCodePicker) findViewById(R.id.ccp);

        emailHintTextView = (TextView) findViewById(R.id.emailHintTextView);

        phoneHintTextView = (TextView) findViewById(R.id.phoneHintTextView);

        resetTextView = (TextView) findViewById(R.id.resetTextView);

        codeEditText = (EditText) findViewById(R.id.codeEditText);

        textInputCode = (TextInputLayout) findViewById(R.id.textInputCodeEditText);

        textInputPassword = (TextInputLayout) findViewById(R.id.textInputPasswordEditText);

        passwordEditText = (EditText) findViewById(R.id.passwordEditText);

        textInputRepeatPassword = (TextInputLayout) findViewById(R.id.textInputRepeatPasswordEditText);

        repeatPasswordEditText = (EditText) findViewById(R.id.repeatPasswordEditText);
    }

    private void setupCountryCodePicker() {
        //Init country code picker
        ccp.setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
        ccp.resetToDefaultCountry();
        ccp.changeDefaultLanguage(getLocalLanguage());
        ccp.showNameCode(false);
    }

    /**
     * Shows one input container plus the hint for switching to the other mode, and swaps the
     * header text. Typed text in the hidden field is kept. isPhoneMode later picks the branch in
     * onClickSendRequest.
     */
    private void setPhoneMode(boolean isPhoneMode) {
        this.isPhoneMode = isPhoneMode;

        emailContainer.setVisibility(isPhoneMode ? View.GONE : View.VISIBLE);
        phoneContainer.setVisibility(isPhoneMode? View.VISIBLE : View.GONE);

        phoneHintTextView.setVisibility(isPhoneMode ? View.GONE : View.VISIBLE);
        emailHintTextView.setVisibility(isPhoneMode ? View.VISIBLE : View.GONE);
        resetTextView.setText(getString(isPhoneMode ? R.string.reset_password_phone : R.string.reset_password_email));
    }

    /**
     * Scans the picker's language enum for an entry whose code equals the device language and
     * takes the first match. If no entry matches, ENGLISH stays. For example, a device language
     * code with no enum entry yields ENGLISH.
     */
    private CountryCodePicker.Language getLocalLanguage() {
        CountryCodePicker.Language language = CountryCodePicker.Language.ENGLISH;
        for(CountryCodePicker.Language lang : CountryCodePicker.Language.values()) {
            if(lang.getCode().equals(Locale.getDefault().getLanguage())) {
                language = lang;
                break;
            }
        }
        return language;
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

    void onCodeChanged() {
        textInputCode.setError(null);
    }

    /**
     * Both errors are cleared because a mismatch marks both fields; editing either one removes the
     * pair.
     */
    void onPasswordChanged() {
        textInputPassword.setError(null);
        textInputRepeatPassword.setError(null);
    }

    /**
     * Mirrors onPasswordChanged so that either field clears a mismatch shown on both.
     */
    void onRepeatPasswordChanged() {
        textInputRepeatPassword.setError(null);
        textInputPassword.setError(null);
    }


    /**
     * Locally only emptiness is checked; whether the code is right is decided by the server
     * response in confirmPhoneCode.
     */
    void onClickConfirmCode() {
        if (validateCode()) {
            confirmPhoneCode();
        }
    }

    /**
     * Both conditions are needed: valid matching passwords and a non-empty phoneToken from the
     * code step. Without a token the click does nothing.
     */
    void onClickConfirmPassword() {
        if (validateAndComparePassword() &&
                GenericUtils.stringIsNotEmpty(phoneToken)) {
            sendPhoneResetPassword();
        }
    }

    /**
     * In phone mode formattedNum is overwritten even when validation fails, leaving it null until
     * a valid number is sent.
     */
    void onClickSendRequest() {
        if (isPhoneMode) {
            formattedNum = validatePhoneNumber();
            if (formattedNum != null) {
                sendForgotPasswordPhoneRequest();
            }
        } else {
            if (validateEmail()) {
                sendForgotPasswordEmailRequest();
            }
        }
    }

    //////////////////////////// !!!REQUESTS

    private void sendPhoneResetPassword() {
        // The password is read before the asynchronous call, so later edits do not change what is
        // sent. phoneToken identifies the confirmed code step to the server.
        final String newPassword = passwordEditText.getText().toString();
        showProgressDialog();
        accountManagementRepo.resetPasswordPhone(newPassword, phoneToken, new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                dismissProgressDialog();
                // True means the reset succeeded, and the success dialog then closes the activity
                // on OK. False is shown as a server error.
                if (response) {
                    showSuccessDialog(getString(R.string.message_title_information),
                            getString(R.string.password_reset_ok));
                } else {
                    showErrorSnackBar(getString(R.string.error_server));
                }
            }

            @Override
            public void onAuthError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_server));
            }

            @Override
            public void onError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_server));
            }

            // Unlike the other requests, a network failure here only closes the dialog and shows
            // no message.
            @Override
            public void onNetworkError(Call call) {
                dismissProgressDialog();
            }
        });
    }

    private void confirmPhoneCode() {
        showProgressDialog();
        final String phoneCode = codeEditText.getText().toString();
        // The server answers with a token string. An empty answer is treated as a wrong code, not
        // as a failure.
        accountManagementRepo.sendForgotPasswordPhoneCodeConfirm(formattedNum, phoneCode, new BerettaApi.ResponseCallback<String>() {
            @Override
            public void onResponse(Call call, String response) {
                dismissProgressDialog();
                if (GenericUtils.stringIsNotEmpty(response)) {
                    // The token is stored before switching to the password screen, so
                    // onClickConfirmPassword can pass its check.
                    phoneToken = response;
                    showPhoneFinalView();
                } else {
                    showErrorSnackBar(getString(R.string.error_wrong_code));
                }
            }

            @Override
            public void onAuthError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_server));
            }

            @Override
            public void onError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_internet));
            }
        });
    }

    private void sendForgotPasswordPhoneRequest() {
        showProgressDialog();
        // The number sent is the formatted one from validatePhoneNumber. True moves on to the code
        // screen, and false shows the invalid-data error.
        accountManagementRepo.sendForgotPasswordPhoneRequest(formattedNum, new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                dismissProgressDialog();
                if (response) {
                    showPhoneCodeView();
                } else {
                    showErrorSnackBar(getString(R.string.error_login_invalid_data));
                }
            }

            @Override
            public void onAuthError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_server));
            }

            @Override
            public void onError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_internet));
            }
        });
    }

    private void sendForgotPasswordEmailRequest() {
        showProgressDialog();
        // The address is captured here and later formatted into the success message, so the
        // message names the address that was actually sent.
        final String requestMail = emailEditText.getText().toString();
        accountManagementRepo.sendForgotPasswordEmailRequest(requestMail, new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                dismissProgressDialog();
                if (response) {
                    showSuccessDialog(getString(R.string.message_title_information),
                            getString(R.string.reset_password_email_message, requestMail));
                } else {
                    showErrorSnackBar(getString(R.string.error_login_invalid_data));
                }
            }

            @Override
            public void onAuthError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_server));
            }

            @Override
            public void onError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                dismissProgressDialog();
                showErrorSnackBar(getString(R.string.error_internet));
            }
        });
    }

    //////////////////////////// !!!UI HELPERS

    private void showSuccessDialog(String header, String message) {
        // Runs on the UI thread and dismisses the progress dialog again before showing the result.
        // The dialog's OK button calls finish(), ending both the email and the phone flows.
        runOnUiThread(() -> {
            progressDialog.dismiss();
            new SimpleTitleMessageOkDialog(this, header, message, (dialogInterface, i) -> finish()).show();
        });
    }

    private void showErrorSnackBar(String message) {
        // dismissProgressDialog posts to the UI thread, so calling it here after the callbacks
        // already dismissed is harmless.
        SnackBarHelper.show(this, coordinatorLayout, message);
        dismissProgressDialog();
    }

    private void showPhoneCodeView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Jumps straight to the code screen by position, not by showNext, so the step does
                // not depend on the current child.
                viewFlipper.setDisplayedChild(PHONE_CODE_LAYOUT);
            }
        });
    }

    private void showPhoneFinalView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewFlipper.setDisplayedChild(PHONE_FINAL_LAYOUT);
            }
        });
    }

    //////////////////////////// !!!VALIDATION HELPERS

    /**
     * Validate typed email and show errors
     * @return true if the email is valid
     */
    private boolean validateEmail() {
        // GenericUtils.isValidEmailAddress decides the format. A failure sets the error and shakes
        // the field; success clears any earlier error.
        String email = emailEditText.getText().toString();

        if(!GenericUtils.isValidEmailAddress(email)) {
            textInputEmail.setError(getString(R.string.error_invalid_email));
            AnimationUtils.shakeView(textInputEmail);
            return false;
        } else {
            textInputEmail.setError(null);
            return true;
        }
    }

    /**
     * Check for code field and show error if not inserted
     * @return true if the param is valid
     */
    private boolean validateCode() {
        String code = codeEditText.getText().toString();
        // An empty code sets the required-field error. A non-empty code returns true without
        // clearing the error; onCodeChanged clears it when the user types.
        if(!GenericUtils.stringIsNotEmpty(code)) {
            textInputCode.setError(getString(R.string.required_field));
            AnimationUtils.shakeView(textInputCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Validate typed password and repeat and show errors
     * @return true if the password is valid
     */
    private boolean validateAndComparePassword() {
        // Checks run in order: password validity, repeat validity, then equality. Each returns at
        // the first failure, so at most one kind of error shows at a time.
        String password = passwordEditText.getText().toString();
        String secondPassword = repeatPasswordEditText.getText().toString();

        if(!GenericUtils.isValidPassword(password)) {
            textInputPassword.setError(getString(R.string.error_invalid_password));
            AnimationUtils.shakeView(textInputPassword);
            return false;
        }
        else {
            textInputPassword.setError(null);
        }

        if(!GenericUtils.isValidPassword(secondPassword)) {
            textInputRepeatPassword.setError(getString(R.string.error_invalid_password));
            AnimationUtils.shakeView(textInputRepeatPassword);
            return false;
        }
        else {
            textInputRepeatPassword.setError(null);
        }

        // Equality is tested only after both strings pass isValidPassword. A mismatch marks and
        // shakes both fields.
        if(!password.equals(secondPassword)) {
            textInputPassword.setError(getString(R.string.error_password_mismatch));
            textInputRepeatPassword.setError(getString(R.string.error_password_mismatch));
            AnimationUtils.shakeView(textInputPassword);
            AnimationUtils.shakeView(textInputRepeatPassword);
            return false;
        }
        else {
            textInputPassword.setError(null);
            textInputRepeatPassword.setError(null);
        }
        return true;
    }

    /**
     * runOnUiThread lets network callbacks call this; when already on the UI thread, the Runnable
     * runs at once.
     */
    private void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    /**
     * Same threading rule as showProgressDialog, so every callback may dismiss without knowing its
     * thread.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Check for phone number validation
     * @return formatted number if valid, null if invalid
     */
    private String validatePhoneNumber() {
        // The picker's country name code and the raw typed number go to
        // GenericUtils.isValidPhoneNumber, which returns a formatted number or null. The result
        // becomes formattedNum in onClickSendRequest.
        String countryCode = ccp.getSelectedCountryNameCode();
        String phoneNumber = phoneEditText.getText().toString();
        String formatted = GenericUtils.isValidPhoneNumber(countryCode, phoneNumber);
        LogUtils.LOGD("NUMBER", "Inserito " + phoneNumber);
        // A null result sets the phone error and shakes the field; otherwise the formatted number
        // is logged and the error cleared.
        if (formatted == null) {
            textInputPhone.setError(getString(R.string.error_invalid_phone));
            AnimationUtils.shakeView(textInputPhone);
        }
        else {
            LogUtils.LOGD("NUMBER", formatted);
            textInputPhone.setError(null);
        }

        return formatted;
    }
}
