/*
 * Runs the forgot-password screen, which resets a password either by email or through a phone
 * verification flow spread over three ViewFlipper layers. In email mode, a valid address is sent
 * to BerettaAPI and a success dialog then closes the screen. In phone mode, the validated and
 * formatted number is kept in formattedNum and the server is asked to send a code. The entered
 * code is exchanged for a token kept in phoneToken, and that token plus a matching new password
 * complete the reset. Every request callback dismisses the shared progress dialog and then either
 * advances the flipper, shows a snack bar or opens the closing dialog, while text watchers clear
 * field errors as the user types.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import java.util.Locale;

import okhttp3.Call;

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = "ForgotPasswordActivity";
    /**
     * Child indexes inside viewFlipper: the main email/phone layer is 0, the code entry layer is 1
     * and the new password layer is 2. The layout's child order must match these values, or
     * setDisplayedChild and onBackPressed will land on the wrong layer.
     */
    private static final int MAIN_LAYOUT = 0;
    private static final int PHONE_CODE_LAYOUT = 1;
    private static final int PHONE_FINAL_LAYOUT = 2;

    private AnalyticsManager analyticsManager;
    private BerettaAPI berettaAPI;
    private ProgressDialog progressDialog;
    /**
     * Decides which request onClickSendRequest sends. It changes only through setPhoneMode, and it
     * starts as false, so the email branch is used until the user picks the phone option.
     */
    private boolean isPhoneMode = false;
    /**
     * Formatted phone number from validatePhoneNumber. It is reassigned on every send attempt in
     * phone mode, even to null on invalid input, and confirmPhoneCode reuses it so the code is
     * confirmed for the same number the request went to.
     */
    private String formattedNum;
    /**
     * Token returned by the code confirmation. onClickConfirmPassword does nothing while it is
     * empty, so the final layer can only complete after a successful confirmPhoneCode.
     */
    private String phoneToken;
    /**
     * The layout used to display the three layers: phone/email, phone code and new password
     */
    ViewFlipper viewFlipper;
    /**
     * The layout that contains all the views in case is displayed the email layer.
     */
    RelativeLayout emailContainer;
    /**
     * The layout that contains all the views in case is displayed the phone number layer.
     */
    RelativeLayout phoneContainer;
    /**
     * The layout used to display snack bars.
     */
    CoordinatorLayout coordinatorLayout;
    /**
     * The view used to input the phone code
     */
    EditText codeEditText;
    /**
     * The view used to switch to the email address input.
     */
    TextView emailHintTextView;
    /**
     * The view used to input an email address.
     */
    EditText emailEditText;
    /**
     * The view used to input a password
     */
    EditText passwordEditText;
    /**
     * The view used to display the reset password header message
     */
    TextView resetTextView;
    /**
     * The view used to switch to the phone number input.
     */
    TextView phoneHintTextView;
    /**
     * The view used to input a phone number.
     */
    EditText phoneEditText;
    /**
     * The view used to repeat a password
     */
    EditText repeatPasswordEditText;
    /**
     * The view used to select country code of the input phone number.
     */
    CountryCodePicker ccp;
    /**
     * The viewWrapper that wraps the emailEditText view. The wrapper is enabled to display errors.
     */
    TextInputLayout textInputEmail;
    /**
     * The viewWrapper that wraps the repeatPasswordEditText view. The wrapper is enabled to display errors.
     */
    TextInputLayout textInputRepeatPassword;
    /**
     * The viewWrapper that wraps the codeEditText view. The wrapper is enabled to display errors.
     */
    TextInputLayout textInputCode;
    /**
     * The viewWrapper that wraps the phoneEditText view. The wrapper is enabled to display errors.
     */
    TextInputLayout textInputPhone;
    /**
     * The viewWrapper that wraps the passwordEditText view. The wrapper is enabled to display errors.
     */
    TextInputLayout textInputPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // findViewsByIds must run before setViewsListeners and setupCountryCodePicker, because the
        // handlers and the picker setup use the fields it fills, such as ccp and the
        // TextInputLayout wrappers.
        findViewsByIds();
        setViewsListeners();
        analyticsManager = AnalyticsManager.getInstance(this);
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.FORGOT_PASSWORD);
        // One indeterminate dialog is shared by all four requests: it is shown before each call
        // and dismissed in every callback branch.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        berettaAPI = BerettaAPI.getInstance(this);
        setupCountryCodePicker();

    }

    @Override
    public void onBackPressed() {
        // Back steps through the layers one at a time, for example from the new password layer (2)
        // to the code layer (1), and only leaves the activity from the main layer. formattedNum
        // and phoneToken are not cleared when stepping back.
        if (viewFlipper.indexOfChild(viewFlipper.getCurrentView()) != MAIN_LAYOUT) {
            viewFlipper.showPrevious();
        } else {
            super.onBackPressed();
        }
    }

    private void setViewsListeners() {
        // Listeners are attached by looking the views up again by id. Each TextWatcher acts only
        // in onTextChanged, so every edit clears the error on its field and a stale message
        // disappears as soon as the user types.
        findViewById(R.id.phoneHintTextView).setOnClickListener(v -> onClickUsePhone());
        findViewById(R.id.emailHintTextView).setOnClickListener(v -> onClickUseEmail());
        ((EditText) findViewById(R.id.emailEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onEmailChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });
        ((EditText) findViewById(R.id.phoneEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPhoneNumberChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });
        ((EditText) findViewById(R.id.codeEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onCodeChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });
        ((EditText) findViewById(R.id.passwordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });
        ((EditText) findViewById(R.id.repeatPasswordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onRepeatPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });
        // Each button first validates its own layer's input and only starts a request when that
        // validation passes.
        findViewById(R.id.confirmCodeButton).setOnClickListener(view -> onClickConfirmCode());
        findViewById(R.id.confirmPasswordButton).setOnClickListener(v -> onClickConfirmPassword());
        findViewById(R.id.sendRequestButton).setOnClickListener(view -> onClickSendRequest());
    }

    private void findViewsByIds() {
        viewFlipper = findViewById(R.id.viewFlipper);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        textInputEmail = findViewById(R.id.textInputEmailEditText);
        textInputPhone = findViewById(R.id.textInputPhoneEditText);
        emailEditText = findViewById(R.id.emailEditText);
        phoneEditText = findViewById(R.id.phoneEditText);
        phoneContainer = findViewById(R.id.phoneContainer);
        emailContainer = findViewById(R.id.emailContainer);
        ccp = findViewById(R.id.ccp);
        emailHintTextView = findViewById(R.id.emailHintTextView);
        phoneHintTextView = findViewById(R.id.phoneHintTextView);
        resetTextView = findViewById(R.id.resetTextView);
        codeEditText = findViewById(R.id.codeEditText);
        textInputCode = findViewById(R.id.textInputCodeEditText);
        textInputPassword = findViewById(R.id.textInputPasswordEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        textInputRepeatPassword = findViewById(R.id.textInputRepeatPasswordEditText);
        repeatPasswordEditText = findViewById(R.id.repeatPasswordEditText);
    }

    private void setupCountryCodePicker() {
        //Sets as selected country the countryCode corresponding to the local region.
        ccp.setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
        //Apply the changes to the view
        ccp.resetToDefaultCountry();
        //Apply language
        ccp.changeDefaultLanguage(getLocalLanguage());
        // Hides the country name code in the picker's selected view.
        ccp.showNameCode(false);
    }

    /**
     * Scans every CountryCodePicker.Language value in declaration order and returns the first one
     * whose code equals the device's language code.
     */
    private CountryCodePicker.Language getLocalLanguage() {
        for (CountryCodePicker.Language language : CountryCodePicker.Language.values()) {
            if (language.getCode().equals(Locale.getDefault().getLanguage()))
                return language;
        }
        //Fall back to English when the device language is not supported
        return CountryCodePicker.Language.ENGLISH;
    }

    /**
     * Switches the main layer between the email and phone inputs. One container is shown with the
     * hint that switches to the other mode, and the header text is swapped to match. The flag set
     * here decides which request the send button makes.
     */
    private void setPhoneMode(boolean phone) {
        isPhoneMode = phone;
        emailContainer.setVisibility(isPhoneMode ? View.GONE : View.VISIBLE);
        phoneContainer.setVisibility(isPhoneMode ? View.VISIBLE : View.GONE);
        phoneHintTextView.setVisibility(isPhoneMode ? View.GONE : View.VISIBLE);
        emailHintTextView.setVisibility(isPhoneMode ? View.VISIBLE : View.GONE);
        resetTextView.setText(getString(isPhoneMode ? R.string.reset_password_phone : R.string.reset_password_email));
    }


    //regionViewListeners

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
     * Both errors are cleared because the mismatch error is placed on both fields at once, so
     * editing either field removes it from both.
     */
    void onPasswordChanged() {
        textInputPassword.setError(null);
        textInputRepeatPassword.setError(null);
    }

    /**
     * Mirrors onPasswordChanged, so the shared mismatch error clears from whichever password field
     * is edited.
     */
    void onRepeatPasswordChanged() {
        textInputRepeatPassword.setError(null);
        textInputPassword.setError(null);
    }

    void onClickConfirmCode() {
        if (validateCode()) {
            confirmPhoneCode();
        }
    }

    void onClickConfirmPassword() {
        // Both conditions must hold: the passwords must pass validation and match, and a token
        // from the code confirmation must be present. With an empty token the click has no visible
        // effect.
        if (validateAndComparePassword() && GenericUtils.stringIsNotEmpty(phoneToken)) {
            sendPhoneResetPassword();
        }
    }

    void onClickSendRequest() {
        if (isPhoneMode) {
            // The result is stored even when it is null, which validatePhoneNumber returns after
            // showing the field error. The request is therefore sent only for a formatted number.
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

    //endregion

    //regionHttpRequests

    private void sendPhoneResetPassword() {
        // Sends the chosen password together with phoneToken. A true response opens the success
        // dialog, which ends the activity from its button. A false response, an auth error or a
        // server error shows the server error snack bar.
        String password = passwordEditText.getText().toString();
        showProgressDialog();
        berettaAPI.resetPasswordPhone(password, phoneToken, new BerettaAPI.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                dismissProgressDialog();
                if (response) {
                    showSuccessDialog(getString(R.string.message_title_information), getString(R.string.password_reset_ok));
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

            @Override
            public void onNetworkError(Call call) {
                dismissProgressDialog();
            }
        });

    }

    private void confirmPhoneCode() {
        showProgressDialog();
        String code = codeEditText.getText().toString();
        // Confirms the code for formattedNum, the number the code was requested for. A non-empty
        // string response is the token that authorizes the reset: it is stored and the final layer
        // is shown. An empty response is reported as a wrong code.
        berettaAPI.sendForgotPasswordPhonCodeConfirm(formattedNum, code, new BerettaAPI.ResponseCallback<String>() {
            @Override
            public void onResponse(Call call, String response) {
                dismissProgressDialog();
                if (GenericUtils.stringIsNotEmpty(response)) {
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
        // A true response means the code was sent, so the flipper moves to the code layer. A false
        // response is reported as invalid data and leaves the user on the main layer.
        berettaAPI.sendForgotPasswordPhoneRequest(formattedNum, new BerettaAPI.ResponseCallback<Boolean>() {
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
        String email = emailEditText.getText().toString();
        // email is read before the call, so the success message names the exact address the
        // request was made for even if the field is edited meanwhile.
        berettaAPI.sendForgotPasswordEmailRequest(email, new BerettaAPI.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                dismissProgressDialog();
                if (response) {
                    showSuccessDialog(getString(R.string.message_title_information), getString(R.string.reset_password_email_message, email));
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

    //endregion

    //regionUIHelper
    private void showSuccessDialog(String title, String text) {
        // Posted through runOnUiThread so the request callbacks can call it. It dismisses the
        // progress dialog itself, and the dialog's button handler calls finish, which closes the
        // screen after either kind of successful reset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                MessageUtils.createDialog(ForgotPasswordActivity.this, title, text, (dialog, which) -> finish()).show();
            }
        });
    }

    private void showErrorSnackBar(String text) {
        // Also dismisses the progress dialog, so every caller leaves it closed after an error.
        MessageUtils.showSnackBar(this, coordinatorLayout, text, Snackbar.LENGTH_LONG);
        dismissProgressDialog();
    }

    private void showPhoneCodeView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Jumps straight to index 1 rather than stepping with showNext, so the result does
                // not depend on which child is currently displayed.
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

    //endregionUIHelper

    //regionInputValidation
    private boolean validateEmail() {
        String email = emailEditText.getText().toString();
        boolean isValid = true;

        //validate email
        if (!GenericUtils.isValidEmailAddress(email)) {
            textInputEmail.setError(getString(R.string.error_invalid_email));
            AnimationUtils.shakeView(textInputEmail);
            isValid = false;
        } else {
            textInputEmail.setError(null);
        }
        return isValid;
    }

    private boolean validateCode() {
        String code = codeEditText.getText().toString();
        boolean isValid = true;

        //validate code
        if (!GenericUtils.stringIsNotEmpty(code)) {
            textInputCode.setError(getString(R.string.required_field));
            AnimationUtils.shakeView(textInputCode);
            isValid = false;
        }
        return isValid;
    }

    /**
     * The checks run in order and stop at the first failure: the first password field, then the
     * repeat field, then equality. For example, a valid first field with an invalid repeat field
     * marks only the repeat field. Two valid but different passwords mark both fields with the
     * mismatch error and shake both.
     */
    private boolean validateAndComparePassword() {
        String oldPassword = passwordEditText.getText().toString();
        String newPassword = repeatPasswordEditText.getText().toString();
        boolean isValid = true;

        //validate password
        if (!GenericUtils.isValidPassword(oldPassword)) {
            textInputPassword.setError(getString(R.string.error_invalid_password));
            AnimationUtils.shakeView(textInputPassword);
            isValid = false;
        } else {
            textInputPassword.setError(null);
            //validate repeated password
            if (!GenericUtils.isValidPassword(newPassword)) {
                textInputRepeatPassword.setError(getString(R.string.error_invalid_password));
                AnimationUtils.shakeView(textInputRepeatPassword);
                isValid = false;
            } else {
                textInputRepeatPassword.setError(null);
                //compare passwords
                if (!oldPassword.equals(newPassword)) {
                    textInputPassword.setError(getString(R.string.error_password_mismatch));
                    textInputRepeatPassword.setError(getString(R.string.error_password_mismatch));
                    AnimationUtils.shakeView(textInputPassword);
                    AnimationUtils.shakeView(textInputRepeatPassword);
                    isValid = false;
                } else {
                    textInputPassword.setError(null);
                    textInputRepeatPassword.setError(null);
                }
            }
        }
        return isValid;
    }

    private void showProgressDialog() {
        // Both progress helpers post to the UI thread, so they can be called from the request
        // callbacks as well as from the click handlers.
        ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.show();
            }
        });
    }

    private void dismissProgressDialog() {
        ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    @Nullable
    private String validatePhoneNumber() {
        // GenericUtils.isValidPhoneNumber gets the picker's country name code together with the
        // raw input. It returns the formatted number, or null when that pair is rejected, and this
        // method returns the value unchanged so that it becomes formattedNum.
        String countryNameCode = ccp.getSelectedCountryNameCode();
        String phoneNumber = phoneEditText.getText().toString();
        String formattedNumber = GenericUtils.isValidPhoneNumber(countryNameCode, phoneNumber);
        // Logs the raw input under the NUMBER tag, and logs the formatted number under the same
        // tag when validation succeeds.
        LogUtils.LOGD("NUMBER", "Inserito " + phoneNumber);
        if (formattedNumber == null) {
            textInputPhone.setError(getString(R.string.error_invalid_phone));
            AnimationUtils.shakeView(textInputPhone);
        } else {
            LogUtils.LOGD("NUMBER", formattedNumber);
            textInputPhone.setError(null);
        }
        return formattedNumber;
    }


    //endregionInputValidation
}
