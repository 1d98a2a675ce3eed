/*
 * Drives the login screen that turns an e-mail or phone identifier and a password into a stored
 * Android account. When the login button is pressed, isAnEmail and validatePassword check the
 * fields, then submit calls the matching BerettaAPI sign-in method with the shared callback. On
 * success the callback packs the tokens into an Intent, and finishLogin writes them to
 * AccountManager and returns the result to the caller. The fields formattedInput and signupMethod
 * are set in submit before each request and read later by the callback. The progress dialog is
 * shown in submit, and each callback path dismisses it.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

/**
 * Extends AccountAuthenticatorActivity so that the bundle passed to setAccountAuthenticatorResult
 * reaches the AccountManager request that opened this screen.
 */
public class LoginActivity extends AccountAuthenticatorActivity {
    public static final String EXTRA_ACCOUNT_TYPE = "EXTRA_ACCOUNT_TYPE";
    public static final String EXTRA_AUTH_TYPE = "EXTRA_AUTH_TYPE";
    public static final String EXTRA_IS_ADDING_NEW_ACCOUNT = "EXTRA_IS_ADDING_NEW_ACCOUNT";
    public static final String EXTRA_IS_ADDING_NEW_ACCOUNT_FROM_SETTINGS = "EXTRA_IS_ADDING_NEW_ACCOUNT_FROM_SETTINGS";
    /**
     * Identifies the registration flow started in onClickRegister, so onActivityResult handles
     * only that result.
     */
    public static final int REGISTRATION_REQUEST_CODE = 16;
    private static final String TAG = "LoginActivity";
    CoordinatorLayout coordinatorLayout;
    TextInputLayout textInputLayout;
    TextInputLayout textInputPassword;
    Button loginButton;
    EditText editText;
    EditText passwordEditText;
    /**
     * Written only by isAnEmail when it accepts the input. An e-mail is kept as typed; a phone
     * number is replaced by the string GenericUtils.isValidPhoneNumber returns. The success
     * callback later uses it as the account name.
     */
    private String formattedInput;
    private ProgressDialog progressDialog;
    private AccountManager mAccountManager;
    private BerettaAPI berettaAPI;
    private AnalyticsManager analyticsManager;
    /**
     * Stays null until the first accepted submit, so a login is tracked only with the method
     * chosen for the request.
     */
    private AnalyticsManager.SignupMethod signupMethod;
    /**
     * Shared by both sign-in calls. Each of the three paths dismisses the dialog that submit
     * showed before the request.
     */
    private BerettaAPI.AuthenticationCallback callback = new BerettaAPI.AuthenticationCallback() {
        @Override
        public void onResponse(AuthResponse authResponse) {
            progressDialog.dismiss();
            if (signupMethod != null) {
                analyticsManager.trackLoginEvent(signupMethod);
            }
            String password = "";

            String authToken = authResponse.getAuthToken();
            String refreshToken = authResponse.getRefreshToken();
            final Intent intent = new Intent();
            // Uses the identifier as normalized by the most recent isAnEmail call, not the raw
            // text in the field.
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, formattedInput);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.beretta.shootingdata");
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
            // The refresh token travels under the "userdata" key, which finishLogin reads back and
            // stores as account user data under the same name.
            intent.putExtra("userdata", refreshToken);
            intent.putExtra(AccountManager.KEY_PASSWORD, password);
            // finishLogin moves onto the UI thread, so it does not matter which thread this
            // callback runs on.
            finishLogin(intent);
        }

        @Override
        public void onError(AuthResponse.AuthenticationError error) {
            progressDialog.dismiss();
            // Any error not listed in the switch keeps this generic server message.
            String errorMessage = getString(R.string.error_server);

            // USERT_TO_CONFIRM gets its own message. The other four listed errors share the
            // invalid-data message, so the user is not told which field was wrong.
            switch (error) {
                case USERT_TO_CONFIRM:
                    errorMessage = getString(R.string.error_user_not_confirmed);
                    break;
                case USER_NOT_FOUND:
                    errorMessage = getString(R.string.error_login_invalid_data);
                    break;
                case VALIDATION_ERROR:
                    errorMessage = getString(R.string.error_login_invalid_data);
                    break;
                case PASSWORD_MISMATCH:
                    errorMessage = getString(R.string.error_login_invalid_data);
                    break;
                case WRONG_AUTHENTICATION_DATA:
                    errorMessage = getString(R.string.error_login_invalid_data);
                    break;
            }
            MessageUtils.showSnackBar(LoginActivity.this, coordinatorLayout, errorMessage, 0);
        }

        @Override
        public void onNetworkError() {
            progressDialog.dismiss();
            // Network failures are reported separately from server errors, and signupMethod is not
            // tracked on this path.
            MessageUtils.showSnackBar(LoginActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountManager = AccountManager.get(this);

        analyticsManager = AnalyticsManager.getInstance(this);
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.LOGIN);

        setContentView(R.layout.activity_login);
        // Must run after setContentView because findViewById searches the inflated layout. The
        // fields it fills are used by the text watchers, isAnEmail and the snackbars.
        findViewsByIds();
        setViewsListeners();

        // Built once here and reused by every submit and every callback.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        berettaAPI = BerettaAPI.getInstance(this);
    }

    private void setViewsListeners() {
        // The text watchers below clear a field's error as soon as the user types in that field,
        // so a stale error never stays under edited input.
        findViewById(R.id.forgotPassordButton).setOnClickListener(v -> onClickForgotPassword());
        findViewById(R.id.registrationButton).setOnClickListener(v -> onClickRegister());
        findViewById(R.id.loginButton).setOnClickListener(v -> onClickLogin());
        ((EditText) findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Removes the error that isAnEmail placed on the identifier layout.
                onInputChanged();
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
                // Removes the error that validatePassword placed on the password layout.
                onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        textInputLayout = (TextInputLayout) findViewById(R.id.textInputEditText);
        textInputPassword = (TextInputLayout) findViewById(R.id.textInputPasswordEditText);
        loginButton = (Button) findViewById(R.id.loginButton);
        editText = (EditText) findViewById(R.id.editText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
    }

    void onClickForgotPassword() {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    void onClickRegister() {
        // The outcome comes back through onActivityResult with REGISTRATION_REQUEST_CODE.
        startActivityForResult(new Intent(this, RegistrationActivity.class), REGISTRATION_REQUEST_CODE);
    }

    void onClickLogin() {
        submit();
    }

    void onInputChanged() {
        textInputLayout.setError(null);
    }

    void onPasswordChanged() {
        textInputPassword.setError(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REGISTRATION_REQUEST_CODE && resultCode == RESULT_OK) {
            // Registration returns the new user name under "result". A non-empty value is copied
            // into the identifier field so the user only has to enter the password.
            String userName = data.getStringExtra("result");
            if (!userName.isEmpty()) {
                editText.setText(userName);
            }
        }
    }

    private void submit() {

        // Tri-state result: true means e-mail, false means phone number, null means the error is
        // already displayed.
        Boolean isAnEmail = isAnEmail();
        // The || short-circuits, so when the identifier is rejected the password is not checked
        // and its error appears only after the identifier is accepted.
        if (isAnEmail == null || !validatePassword()) {
            return;
        }

        editText.getText().toString();

        String password = passwordEditText.getText().toString();

        // Shown before the request; onResponse, onError and onNetworkError each dismiss it.
        progressDialog.show();
        // Unboxing is safe here because the null case returned above.
        if (isAnEmail) {
            signupMethod = AnalyticsManager.SignupMethod.EMAIL;
            berettaAPI.signInEmail(formattedInput, password, callback);
        } else {
            signupMethod = AnalyticsManager.SignupMethod.MOBILE_PHONE;
            berettaAPI.signInPhone(formattedInput, password, callback);
        }
    }

    private void finishLogin(final Intent intent) {
        // Account writes, setResult and finish run on the UI thread whatever thread delivered the
        // response.
        runOnUiThread(new Runnable() {
            public void run() {

                String authAccountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String accountPassword = intent.getStringExtra(AccountManager.KEY_PASSWORD);
                final String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
                String userdata = intent.getStringExtra("userdata");

                // The account type comes from the intent built in onResponse, so the new and
                // update paths act on the same Account.
                Account account = new Account(authAccountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
                // The launching intent decides between creating the account and updating an
                // existing one. Both paths store the auth token under the same token type and the
                // refresh token under "userdata".
                if (getIntent().getBooleanExtra(EXTRA_IS_ADDING_NEW_ACCOUNT, false)) {
                    LogUtils.LOGD(TAG, "IS ADDING NEW ACCOUNT");
                    // Passes no initial user data; the refresh token is set on the next lines.
                    mAccountManager.addAccountExplicitly(account, accountPassword, null);
                    mAccountManager.setAuthToken(account, "com.beretta.shootingdata.type", authtoken);
                    mAccountManager.setUserData(account, "userdata", userdata);
                } else {
                    LogUtils.LOGD(TAG, "ACCOUNT EXIST, UPDATE DATA");
                    mAccountManager.setPassword(account, accountPassword);
                    mAccountManager.setAuthToken(account, "com.beretta.shootingdata.type", authtoken);
                    mAccountManager.setUserData(account, "userdata", userdata);
                }
                // Hands the bundle to the pending AccountManager request. setResult also serves
                // callers that used startActivityForResult.
                setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_OK, intent);

                // Only the settings entry point shows a confirmation toast.
                if (getIntent().getBooleanExtra(EXTRA_IS_ADDING_NEW_ACCOUNT_FROM_SETTINGS, false)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.message_account_added_correctly), Toast.LENGTH_SHORT).show();
                }


                finish();
            }
        });
    }

    // Returns true for an e-mail, false for a phone number, null when the input is invalid
    public Boolean isAnEmail() {
        String userInput = editText.getText().toString();
        if (userInput.equals("")) {
            textInputLayout.setError(getString(R.string.error_empty_credentials));
            AnimationUtils.shakeView(textInputLayout);
            return null;
        }

        if (GenericUtils.isValidEmailAddress(userInput)) {
            LogUtils.LOGD(TAG, "email inserted");
            formattedInput = editText.getText().toString();
            return true;
        } else {
            Log.d(TAG, "not an email");

            // The prefix rule applies only to input without letters. Input that has letters but is
            // not a valid e-mail skips it and is judged by the phone check.
            if (!userInput.matches(".*[a-zA-Z].*") && !userInput.startsWith("+")) {
                textInputLayout.setError(getString(R.string.error_phone_prefix));
                AnimationUtils.shakeView(textInputLayout);
                return null;
            }
            // Only a non-null result is accepted, and it becomes the identifier sent to
            // signInPhone.
            String phoneNumber = GenericUtils.isValidPhoneNumber(null, userInput);
            if (phoneNumber != null) {
                formattedInput = phoneNumber;
                LogUtils.LOGD(TAG, "phone number inserted");
                return false;
            } else {
                Log.d(TAG, "not a phone number");
                textInputLayout.setError(getString(R.string.error_invalid_input));
                AnimationUtils.shakeView(textInputLayout);
                return null;
            }
        }
    }

    /**
     * Sets or clears the password error to match the result, so the field always shows the outcome
     * of the latest check.
     */
    public boolean validatePassword() {
        boolean submit;
        if (!GenericUtils.isValidPassword(passwordEditText.getText().toString())) {
            textInputPassword.setError(getString(R.string.error_invalid_password));
            AnimationUtils.shakeView(textInputPassword);
            submit = false;
        } else {
            textInputPassword.setError(null);
            submit = true;
        }
        return submit;
    }
}
