package eu.jalvirix.hiengage.beretta.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import eu.jalvirix.hiengage.beretta.model.remote.repo.UserAccountRepo;
import eu.jalvirix.hiengage.beretta.view.activity.LoginActivity;
import eu.jalvirix.hiengage.beretta.view.activity.SplashActivity;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

/**
 * A request sent with a stale token: the backend refuses it, the interceptor asks AccountManager
 * for a new token, the app's authenticator renews it with the refresh token and the request is
 * sent again and answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthTokenRefreshTest.BoundAccountManager.class)
public class AuthTokenRefreshTest {

    /**
     * The field is static because the shadow is created by Robolectric, not by the test. setUp
     * sets it for each test.
     */
    private static AccountAuthenticator authenticator;

    /**
     * AccountManager as the system runs it: one account store for the device (the app's
     * singletons may hold an earlier test's context), and a token it does not hold is asked of
     * the app's authenticator (Robolectric's own binds none).
     */
    @Implements(AccountManager.class)
    public static class BoundAccountManager extends ShadowAccountManager {
        @Implementation
        protected static AccountManager get(Context context) {
            // Any context passed in gets the current application's AccountManager, so all callers
            // share one account store.
            return (AccountManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCOUNT_SERVICE);
        }

        @Implementation
        @Override
        protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) {
            // A token the store holds is returned as is. Only a missing token goes to the app's
            // authenticator.
            String token = super.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
            if (token != null)
                return token;
            try {
                Bundle result = authenticator.getAuthToken(null, account, authTokenType, null);
                // A null answer from the authenticator yields a null token.
                return result == null ? null : result.getString(AccountManager.KEY_AUTHTOKEN);
            } catch (Exception e) {
                // Checked exceptions are wrapped, since the overridden signature cannot throw
                // them.
                throw new RuntimeException(e);
            }
        }

        /**
         * Asked from an activity for a token it does not hold, the system starts the intent the
         * authenticator answers with (sign-in) and answers once the user is through.
         */
        @Implementation
        @Override
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, Activity activity,
                                                             AccountManagerCallback<Bundle> callback, Handler handler) {
            // false means a missing token triggers no failure notification during this check.
            if (super.blockingGetAuthToken(account, authTokenType, false) == null) {
                try {
                    Bundle result = authenticator.getAuthToken(null, account, authTokenType, options);
                    if (result != null && result.containsKey(AccountManager.KEY_INTENT)) {
                        // The sign-in intent is started on the given activity, where the test
                        // finds it through shadowOf. No future or callback follows on this path.
                        activity.startActivity(result.getParcelable(AccountManager.KEY_INTENT));
                        return null;
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return super.getAuthToken(account, authTokenType, options, activity, callback, handler);
        }
    }

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        // Each test gets its own server on a free port.
        System.setProperty("beretta.baseUrl", backend.start(0));
        // The authenticator is built per test, so it holds this test's application.
        authenticator = new AccountAuthenticator(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void staleTokenIsRenewedAndTheRequestRetried() {
        // Signing in first yields a refresh token the backend accepts.
        AuthResponse auth = StandIn.signIn(app);
        Account account = new Account(StandIn.EMAIL, AccountUtils.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(app);
        manager.addAccountExplicitly(account, "", null);
        // The same stale token goes into AccountManager and into Session, so the first request
        // carries it.
        manager.setAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, "stale-token");
        // The refresh token is kept as the account's user data, where the renewal reads it.
        manager.setUserData(account, AccountManager.KEY_USERDATA, auth.getRefreshToken());
        Session session = Session.getInstance(app);
        session.setUsername(StandIn.EMAIL);
        session.setAuthToken("stale-token");

        // blockingGet runs the request to the end: refusal, renewal, resend and answer.
        String email = UserAccountRepo.getInstance(app).getAccountDataRxJava().blockingGet().getResponse().getUser().getEmail();

        assertEquals(StandIn.EMAIL, email);
        assertNotEquals("stale-token", session.getAuthToken());
        // The renewed token must be stored in both places, or the next request would send the
        // stale one again.
        assertEquals(session.getAuthToken(), manager.peekAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE));
    }

    /**
     * A refresh token the backend refuses: the start logs out by itself, the logout finishes
     * without a session (the push address is deregistered by its token) and sign-in shows again.
     */
    @Test
    public void refusedRefreshLogsOutToSignIn() {
        Account account = new Account(StandIn.EMAIL, AccountUtils.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(app);
        shadowOf(manager).addAuthenticator(AccountUtils.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, "", null);
        manager.setAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, "stale-token");
        // This refresh token is one the backend refuses, so the renewal fails.
        manager.setUserData(account, AccountManager.KEY_USERDATA, "refused-token");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This waits for the start's background work to hand off to the next screen.
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent logout = shadowOf(splash).getNextStartedActivity();
        assertTrue(logout.getBooleanExtra(SplashActivity.ARG_LOGOUT_REQUEST, false));
        // The logout intent is launched as a new SplashActivity, as the system would start it.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, logout).setup().get();
        StandIn.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(Session.getInstance(app).getAuthToken());
    }
}
