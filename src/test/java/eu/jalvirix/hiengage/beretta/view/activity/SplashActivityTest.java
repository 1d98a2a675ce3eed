package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import eu.jalvirix.hiengage.beretta.auth.AccountAuthenticator;
import eu.jalvirix.hiengage.beretta.auth.AccountUtils;
import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.AccountManagementRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import standin.backend.BackendServer;

/**
 * The start of the app against the stand-in backend: a fresh install goes to sign-in, an account
 * goes to the dashboard with the startup data loaded, a logout request goes back to sign-in.
 * Robolectric's AccountManager does not bind authenticators, so the sign-in step is checked as
 * the add-account request the splash makes plus the authenticator's answer to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String EMAIL = "shooter@example.com";
    private static final String PASSWORD = "Shooter2026!";

    private Application app;
    private AccountManager accountManager;
    private ShadowAccountManager shadowAccountManager;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        accountManager = AccountManager.get(app);
        shadowAccountManager = shadowOf(accountManager);
        shadowAccountManager.addAuthenticator(AccountUtils.ACCOUNT_TYPE);
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("beretta.baseUrl");
    }

    @Test
    public void freshInstallLeadsToSignIn() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowAccountManager.peekNextAddAccountOptions() != null);

        Bundle options = shadowAccountManager.peekNextAddAccountOptions();
        assertTrue(options.containsKey(AccountAuthenticator.BUNDLE_MANUALLY_ADDING_ACCOUNT_KEY));
        Bundle answer = new AccountAuthenticator(app).addAccount(null, AccountUtils.ACCOUNT_TYPE, AccountUtils.AUTH_TOKEN_TYPE, null, options);
        Intent login = answer.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, login).setup();
    }

    @Test
    public void accountLeadsToDashboardWithStartupData() {
        AuthResponse auth = signInAndAddAccount();
        Session.getInstance(app).setSetupWizardWanted(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashActivity", next.getStringExtra(DashActivity.EXTRA_PREVIOUS_ACTIVITY));
        assertEquals(auth.getAuthToken(), Session.getInstance(app).getAuthToken());
        assertEquals(EMAIL, Session.getInstance(app).getAccountName());
        assertNotNull(RuntimeStorageManager.getInstance().getSerieConfiguration());
        assertEquals(EMAIL, RuntimeStorageManager.getInstance().getUserEmail());
    }

    @Test
    public void logoutRequestLeadsBackToSignIn() {
        AuthResponse auth = signInAndAddAccount();
        Session.getInstance(app).setUsername(EMAIL);
        Session.getInstance(app).setAuthToken(auth.getAuthToken());

        Intent logout = new Intent(app, SplashActivity.class).putExtra("ARG_LOGOUT_REQUEST", true);
        Robolectric.buildActivity(SplashActivity.class, logout).setup();
        waitFor(() -> shadowAccountManager.peekNextAddAccountOptions() != null);

        assertEquals(0, accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE).length);
        assertNull(Session.getInstance(app).getAuthToken());
    }

    /**
     * Signs in to the stand-in backend through the app's repo and stores the account the way
     * LoginActivity does.
     */
    private AuthResponse signInAndAddAccount() {
        AtomicReference<AuthResponse> result = new AtomicReference<>();
        AccountManagementRepo.getInstance(app).signInEmail(EMAIL, PASSWORD, new BerettaApi.AuthenticationCallback() {
            @Override
            public void onResponse(AuthResponse authResponse) {
                result.set(authResponse);
            }

            @Override
            public void onError(AuthResponse.AuthenticationError authenticationError) {
            }

            @Override
            public void onNetworkError() {
            }
        });
        waitFor(() -> result.get() != null);
        Account account = new Account(EMAIL, AccountUtils.ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, "", null);
        accountManager.setAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, result.get().getAuthToken());
        accountManager.setUserData(account, AccountManager.KEY_USERDATA, result.get().getRefreshToken());
        return result.get();
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads).
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
