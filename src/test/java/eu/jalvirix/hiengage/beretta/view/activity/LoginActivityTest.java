/*
 * Signs in through LoginActivity as the app's AccountAuthenticator launches it. open builds the
 * authenticator's addAccount intent, starts the screen with it, fills in address and password and
 * presses sign in. The right password must finish the screen with RESULT_OK and leave exactly one
 * account of the app's type, named by the address, with a non-empty auth token and non-empty user
 * data. A wrong password must show the invalid-data message under the coordinator layout and add
 * no account.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.AccountAuthenticator;
import eu.jalvirix.hiengage.beretta.auth.AccountUtils;
import standin.backend.BackendServer;

/**
 * Sign in on the screen the authenticator opens: the right password adds the account with its
 * tokens, a wrong one shows the mapped message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signInAddsTheAccountWithItsTokens() throws Exception {
        LoginActivity login = open(StandIn.PASSWORD);
        // The screen finishing is the sign that sign-in and account creation are complete.
        StandIn.waitFor(login::isFinishing);

        AccountManager manager = AccountManager.get(app);
        Account[] accounts = manager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        // Exactly one, so an account added twice would fail here too.
        assertEquals(1, accounts.length);
        assertEquals(StandIn.EMAIL, accounts[0].name);
        // peekAuthToken reads the token stored on the account. length() > 0 rejects an empty
        // token, and a null one would throw.
        assertTrue(manager.peekAuthToken(accounts[0], AccountUtils.AUTH_TOKEN_TYPE).length() > 0);
        // Only non-emptiness of the user data stored under KEY_USERDATA is checked, not its
        // content.
        assertTrue(manager.getUserData(accounts[0], AccountManager.KEY_USERDATA).length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void wrongPasswordShowsTheMappedError() throws Exception {
        LoginActivity login = open("Wrong2026!");
        String message = app.getString(R.string.error_login_invalid_data);
        View root = login.findViewById(R.id.coordinatorLayout);
        // The message is searched for in the views under the coordinator layout root, not in a
        // dialog.
        StandIn.waitFor(() -> StandIn.hasText(root, message));
        // A refused sign-in must leave no account of the app's type behind.
        assertEquals(0, AccountManager.get(app).getAccountsByType(AccountUtils.ACCOUNT_TYPE).length);
    }

    /** Opens the sign-in screen with the authenticator's intent and signs in as the seed shooter. */
    private LoginActivity open(String password) throws Exception {
        Bundle options = new Bundle();
        options.putInt(AccountAuthenticator.BUNDLE_MANUALLY_ADDING_ACCOUNT_KEY, AccountAuthenticator.BUNDLE_MANUALLY_ADDING_ACCOUNT_VALUE);
        // addAccount returns a Bundle whose launch intent sits under KEY_INTENT. The response and
        // required-features arguments are null here.
        Intent intent = new AccountAuthenticator(app).addAccount(null, AccountUtils.ACCOUNT_TYPE, AccountUtils.AUTH_TOKEN_TYPE, null, options)
                .getParcelable(AccountManager.KEY_INTENT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText(StandIn.EMAIL);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        // Only clicks; each caller waits for the outcome itself.
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }
}
