/*
 * Presents a sign-in form whose one identifier field takes either an email address or a phone
 * number, plus a password, and stores the outcome in the Android AccountManager as an account
 * authenticator activity. submit() first classifies the identifier through isAnEmail(), which also
 * saves the value to send in formattedInput. It then checks the password, shows a progress dialog
 * and passes both to the repository together with the shared callback. On success the callback
 * packs the account name, type and tokens into a result Intent, which finishLogin() uses to add or
 * update the device account, report it to the authenticator framework and finish. Failures only
 * dismiss the dialog and show a snackbar, so the form stays open for another try.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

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
import eu.jalvirix.hiengage.beretta.model.remote.repo.AccountManagementRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;

/**
 * Activity which displays a login screen to the user, offering registration as
 * well.
 */
public class LoginActivity extends AccountAuthenticatorActivity {


    /**
     * Boolean extra that finishLogin() reads from the launching intent. True creates a new device
     * account; false or absent updates an existing account with the same name and type.
     */
    public static final String EXTRA_IS_ADDING_NEW_ACCOUNT = "EXTRA_IS_ADDING_NEW_ACCOUNT";
    /**
     * Boolean extra read on its own, apart from the adding flag. When true, a toast confirming the
     * added account is shown just before the activity finishes.
     */
    public static final String EXTRA_IS_ADDING_NEW_ACCOUNT_FROM_SETTINGS = "EXTRA_IS_ADDING_NEW_ACCOUNT_FROM_SETTINGS";
    public static final String EXTRA_AUTH_TYPE = "EXTRA_AUTH_TYPE";
    public static final String EXTRA_ACCOUNT_TYPE = "EXTRA_ACCOUNT_TYPE";
    /**
     * onActivityResult acts only on results that carry this code, so the registration screen must
     * be started with it.
     */
    public static final int REGISTRATION_REQUEST_CODE = 16;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Identifier that is sent to the server and later becomes the account name: the raw text for
     * an email, or the value returned by the phone check. Only isAnEmail() assigns it, so it holds
     * the last input that was classified successfully.
     */
    private String formattedInput;
    private AccountManagementRepo accountManagementRepo;
    private AccountManager mAccountManager;
    private ProgressDialog progressDialog;
    private AnalyticsManager analyticsManager;
    /**
     * Set by submit() so that a successful login is tracked as email or phone; it stays null until
     * the first submit gets past validation.
     */
    private AnalyticsManager.SignupMethod signupMethod;
    /**
     * Shared by the email and phone sign-in paths. Every handler dismisses the progress dialog
     * first, so the dialog that submit() showed is closed whatever the outcome.
     */
    private BerettaApi.AuthenticationCallback callback = new BerettaApi.AuthenticationCallback() {
        @Override
        public void onResponse(AuthResponse response) {
            progressDialog.dismiss();
            if (signupMethod != null)
                analyticsManager.trackLoginEvent(signupMethod);
            // The refresh token travels under KEY_USERDATA and the password extra is an empty
            // string, so the typed password is never placed in the result.
            final String authToken = response.getAuthToken();
            final String refreshToken = response.getRefreshToken();
            final Intent res = new Intent();
            res.putExtra(AccountManager.KEY_ACCOUNT_NAME, formattedInput);
            res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.beretta.shootingdata");
            res.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
            res.putExtra(AccountManager.KEY_USERDATA, refreshToken);
            res.putExtra(AccountManager.KEY_PASSWORD, "");
            finishLogin(res);
        }

        @Override
        public void onError(AuthResponse.AuthenticationError e) {
            progressDialog.dismiss();
            // Default message; any error value not matched below keeps this server error text.
            String errorMsg = getString(R.string.error_server);
            switch (e) {
                case USERT_TO_CONFIRM:
                    errorMsg = getString(R.string.error_user_not_confirmed);
                    break;
                // These four cases all map to the same invalid-data message, so the snackbar does
                // not tell them apart.
                case WRONG_AUTHENTICATION_DATA:
                    errorMsg = getString(R.string.error_login_invalid_data);
                    break;
                case PASSWORD_MISMATCH:
                    errorMsg = getString(R.string.error_login_invalid_data);
                    break;
                case USER_NOT_FOUND:
                    errorMsg = getString(R.string.error_login_invalid_data);
                    break;
                case VALIDATION_ERROR:
                    errorMsg = getString(R.string.error_login_invalid_data);
                    break;
            }
            // coordinatorLayout is assigned in onCreate, which always runs before a click can
            // reach submit() and so before this callback can fire.
            SnackBarHelper.show(LoginActivity.this, coordinatorLayout, errorMsg);
        }

        @Override
        public void onNetworkError() {
            progressDialog.dismiss();
            SnackBarHelper.show(LoginActivity.this, coordinatorLayout, getString(R.string.error_internet));
        }
    };
    CoordinatorLayout coordinatorLayout;
    TextInputLayout textInputLayout;
    TextInputLayout textInputPassword;
    Button loginButton;
    EditText editText;
    EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the Auth manager
        mAccountManager = AccountManager.get(this);

        //init analytics manager
        analyticsManager = AnalyticsManager.getInstance(this);
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.LOGIN);


        // The layout must be set before findViewsByIds() and setViewsListeners(), because both
        // look views up by id.
        setContentView(R.layout.activity_login);
        findViewsByIds();
        setViewsListeners();


        //setup progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        // The repository is only used from submit(), which needs a button click, so obtaining it
        // after the listeners are wired is still early enough.
        accountManagementRepo = AccountManagementRepo.getInstance(this);
    }

    /**
     * Wires the three buttons and clears each field's error on every keystroke in that field.
     */
    private void setViewsListeners() {
        findViewById(R.id.forgotPassordButton).setOnClickListener(view -> onClickForgotPassword());
        findViewById(R.id.registrationButton).setOnClickListener(view -> onClickRegister());
        findViewById(R.id.loginButton).setOnClickListener(view -> onClickLogin());

        ((EditText) findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the identifier removes any error set by a failed submit, so the message
                // does not linger over corrected text.
                onInputChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) findViewById(R.id.passwordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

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
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    void onClickRegister() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        // Started for result so that the identifier returned by registration can prefill the login
        // field.
        startActivityForResult(intent, REGISTRATION_REQUEST_CODE);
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
        // Only a successful registration result is used; a non-empty "result" extra replaces the
        // identifier text, and the password field is left as it is.
        if (requestCode == REGISTRATION_REQUEST_CODE && resultCode == RESULT_OK) {
            final String result = data.getStringExtra("result");
            if (!result.isEmpty()) editText.setText(result);
        }
    }


    /**
     * Checks the identifier first and returns at once if it fails, so the password check and its
     * error only run for a valid identifier. The value sent is formattedInput, not the raw text
     * read below.
     */
    private void submit() {

        // Tri-state result: null means the input was rejected and the error is already shown, true
        // means email, false means phone.
        Boolean isEmail = isAnEmail();
        if (isEmail == null)
            return;
        if (!validatePassword())
            return;
        String id = editText.getText().toString();
        String password = passwordEditText.getText().toString();
        // The dialog is shown only after both checks pass, and every callback branch dismisses it.
        progressDialog.show();
        if (isEmail) {
            signupMethod = AnalyticsManager.SignupMethod.EMAIL;
            accountManagementRepo.signInEmail(formattedInput, password, callback);
        } else {
            signupMethod = AnalyticsManager.SignupMethod.MOBILE_PHONE;
            accountManagementRepo.signInPhone(formattedInput, password, callback);
        }
    }

    /**
     * The work is wrapped in runOnUiThread so that the account updates, setResult and finish() run
     * on the main thread whatever thread the callback came from.
     */
    private void finishLogin(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String accountPassword = intent.getStringExtra(AccountManager.KEY_PASSWORD);
                String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
                String userInfoToken = intent.getStringExtra(AccountManager.KEY_USERDATA);
                final Account account = new Account(accountName,
                        intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
                // The flag comes from the intent that launched this activity, not from the result
                // intent built by the callback.
                if (getIntent().getBooleanExtra(EXTRA_IS_ADDING_NEW_ACCOUNT, false)) {
                    LogUtils.LOGD(TAG, "IS ADDING NEW ACCOUNT");
                    // Creating the account on the device and setting the auth token we got
                    mAccountManager.addAccountExplicitly(account, accountPassword, null);
                    // The token is stored under a token-type string that differs from the
                    // account-type string used to build the Account.
                    mAccountManager.setAuthToken(account, "com.beretta.shootingdata.type", authToken);
                    mAccountManager.setUserData(account, AccountManager.KEY_USERDATA, userInfoToken);
                } else {
                    LogUtils.LOGD(TAG, "ACCOUNT EXIST, UPDATE DATA");
                    // For an existing account the stored password is overwritten with the empty
                    // string carried in the result intent.
                    mAccountManager.setPassword(account, accountPassword);
                    mAccountManager.setAuthToken(account, "com.beretta.shootingdata.type", authToken);
                    mAccountManager.setUserData(account, AccountManager.KEY_USERDATA, userInfoToken);
                }
                // Hands the result bundle to the authenticator framework, which delivers it to the
                // requester when the activity finishes; setResult also returns the same intent to
                // a caller that used startActivityForResult.
                setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_OK, intent);
                if (getIntent().getBooleanExtra(EXTRA_IS_ADDING_NEW_ACCOUNT_FROM_SETTINGS, false)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.message_account_added_correctly), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    /**
     * Classifies the identifier, for example: "" gives the empty-credentials error and null. Text
     * the email check accepts returns true with formattedInput set to the raw text. "3331234567",
     * if not taken as an email, has no letter and no leading "+", so it is rejected with the
     * prefix error before any phone check. "+39..." goes to the phone validator: a non-null value
     * becomes formattedInput and false is returned, otherwise the invalid-input error is shown and
     * null is returned.
     */
    public Boolean isAnEmail() {
        final String input = editText.getText().toString();

        // check if the input is an email or a phone number
        if (input.equals("")) {
            textInputLayout.setError(getString(R.string.error_empty_credentials));
            AnimationUtils.shakeView(textInputLayout);
            return null;
        }
        if (GenericUtils.isValidEmailAddress(input)) {
            LogUtils.LOGD(TAG, "email inserted");
            formattedInput = editText.getText().toString();
            return true;
        }
        Log.d(TAG, "not an email");
        // Digits-only input needs a leading "+". Input that contains any letter skips this check
        // and reaches the phone validator, which decides it.
        if (!input.matches(".*[a-zA-Z].*") && !input.startsWith("+")) {
            textInputLayout.setError(getString(R.string.error_phone_prefix));
            AnimationUtils.shakeView(textInputLayout);
            return null;
        }

        // The validator's return value serves both as the success flag (non-null) and as the
        // normalized number to send.
        String phoneNumber = GenericUtils.isValidPhoneNumber(null, input);
        if (phoneNumber != null) {
            formattedInput = phoneNumber;
            LogUtils.LOGD(TAG, "phone number inserted");
            return false;
        }
        Log.d(TAG, "not a phone number");
        textInputLayout.setError(getString(R.string.error_invalid_input));
        AnimationUtils.shakeView(textInputLayout);
        return null;
    }

    /**
     * Sets or clears the password error on every call, so a previous error disappears once the
     * password passes.
     */
    public boolean validatePassword() {
        boolean hasError = false;
        String errorMessage = "";
        if (!GenericUtils.isValidPassword(passwordEditText.getText().toString())) {
            hasError = true;
            errorMessage = getString(R.string.error_invalid_password);
        }
        if (!hasError) {
            textInputPassword.setError(null);
            return true;
        } else {
            textInputPassword.setError(errorMessage);
            AnimationUtils.shakeView(textInputPassword);
            return false;
        }


    }


}
