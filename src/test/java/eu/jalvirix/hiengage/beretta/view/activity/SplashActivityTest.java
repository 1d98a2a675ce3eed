package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.jalvirix.hiengage.beretta.auth.AccountAuthenticator;
import eu.jalvirix.hiengage.beretta.auth.AccountUtils;
import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacySettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserSettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import standin.backend.BackendServer;

/**
 * The start of the app against the stand-in backend: a fresh install goes to sign-in, an account
 * goes to the dashboard with the startup data loaded, a logout request goes back to sign-in.
 * Robolectric's AccountManager does not bind authenticators, so the sign-in step is checked as
 * the add-account request the splash makes plus the authenticator's answer to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
        // Registering the authenticator type with the shadow lets account calls for
        // AccountUtils.ACCOUNT_TYPE be made in these tests.
        shadowAccountManager.addAuthenticator(AccountUtils.ACCOUNT_TYPE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void freshInstallLeadsToSignIn() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no account stored, the splash asks the account manager to add one; peeking reads
        // the options it passed without removing them.
        StandIn.waitFor(() -> shadowAccountManager.peekNextAddAccountOptions() != null);

        Bundle options = shadowAccountManager.peekNextAddAccountOptions();
        assertTrue(options.containsKey(AccountAuthenticator.BUNDLE_MANUALLY_ADDING_ACCOUNT_KEY));
        // The authenticator is called directly with the splash's own options, and its answer
        // carries the sign-in intent under KEY_INTENT.
        Bundle answer = new AccountAuthenticator(app).addAccount(null, AccountUtils.ACCOUNT_TYPE, AccountUtils.AUTH_TOKEN_TYPE, null, options);
        Intent login = answer.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Building LoginActivity from that intent checks that it can start with the extras the
        // authenticator set.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
    }

    @Test
    public void accountLeadsToDashboardWithStartupData() {
        AuthResponse auth = signInAndAddAccount();
        // With the setup wizard turned off, the dashboard is the expected next screen.
        Session.getInstance(app).setSetupWizardWanted(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashActivity", next.getStringExtra(DashActivity.EXTRA_PREVIOUS_ACTIVITY));
        // The token from the stored account is expected to reach Session and match the one the
        // sign-in returned.
        assertEquals(auth.getAuthToken(), Session.getInstance(app).getAuthToken());
        assertEquals(StandIn.EMAIL, Session.getInstance(app).getAccountName());
        assertNotNull(RuntimeStorageManager.getInstance().getSerieConfiguration());
        assertEquals(StandIn.EMAIL, RuntimeStorageManager.getInstance().getUserEmail());
        // The "reply_channel" notification channel must exist after the start.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("reply_channel"));
        // No toast at all means no error was shown during the start.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void termsNotAcceptedAreAskedBeforeTheStart() {
        signInAndAddAccount();
        // The account's token is put into Session before the repository call that marks the terms
        // as not accepted on the server.
        Session.getInstance(app).setAuthToken(accountManager.peekAuthToken(
                accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE)[0], AccountUtils.AUTH_TOKEN_TYPE));
        PrivacySettingsRepo.getInstance(app).setPrivacyPolicy(false).blockingAwait();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // While the terms dialog is open, nothing has been started yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // Accepting must also reach the server, read back here with blockingGet.
        assertTrue(PrivacySettingsRepo.getInstance(app).getPrivacyPolicyStatus().blockingGet().getResponse().termsAndPrivacyAccepted);
    }

    @Test
    public void logoutRequestLeadsBackToSignIn() {
        AuthResponse auth = signInAndAddAccount();
        Session.getInstance(app).setUsername(StandIn.EMAIL);
        Session.getInstance(app).setAuthToken(auth.getAuthToken());

        // The logout request is the boolean extra "ARG_LOGOUT_REQUEST" on the splash intent.
        Intent logout = new Intent(app, SplashActivity.class).putExtra("ARG_LOGOUT_REQUEST", true);
        Robolectric.buildActivity(SplashActivity.class, logout).setup();
        StandIn.waitFor(() -> shadowAccountManager.peekNextAddAccountOptions() != null);

        // After a logout, no account of the app's type remains and the Session token is cleared,
        // while the splash asks for a new account.
        assertEquals(0, accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE).length);
        assertNull(Session.getInstance(app).getAuthToken());
    }

    /**
     * A newer published version is offered on the splash; the start goes on to the next screen
     * only once the user has answered the prompt.
     */
    @Test
    public void newVersionPromptIsAnsweredBeforeTheNextScreen() {
        signInAndAddAccount();
        Session.getInstance(app).setSetupWizardWanted(false);
        Session.getInstance(app).setAuthToken(null);
        // The installed version name is set low, so the version the backend publishes counts as
        // newer and the prompt appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.12";

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The token stays null while the prompt is open, which shows the start has not gone on
        // yet.
        assertNull(Session.getInstance(app).getAuthToken());
        // Declining the update lets the splash go on to the dashboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(DashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Leaving the splash disposes its startup loads; the permissions request failing afterwards
     * reaches no global error handler (on a device that ends the app).
     */
    @Test
    public void permissionsFailingAfterLeavingRaiseNoError() throws Exception {
        // The recorder collects what reaches RxJava's global error handler, and
        // RxJavaPlugins.reset below removes it again before the check.
        List<Throwable> errors = StandIn.recordRxErrors();
        // The socket accepts the connection but never answers, so the request is still in flight
        // when it is disposed.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("beretta.baseUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            Disposable load = UserSettingsRepo.getInstance(app).getPermissionsAsync().subscribe(model -> { }, error -> { });
            // accept blocks until the request has connected, so the disposal below always comes
            // after the call has started.
            Socket connection = silent.accept();
            load.dispose();
            // Closing the connection after the disposal makes the call fail when no subscriber
            // remains, which is the case the test watches.
            connection.close();
        }
        // It waits until OkHttp's dispatcher has no running calls, so the failure has happened
        // before the errors are checked.
        StandIn.waitFor(() -> BerettaApi.getInstance(app).getHttpClient().dispatcher().runningCallsCount() == 0);
        RxJavaPlugins.reset();
        // The recorded errors are the assertion message, so a failure shows what reached the
        // handler.
        assertTrue(errors.toString(), errors.isEmpty());
    }

    /**
     * Signs in to the stand-in backend and stores the account the way LoginActivity does.
     */
    private AuthResponse signInAndAddAccount() {
        AuthResponse auth = StandIn.signIn(app);
        Account account = new Account(StandIn.EMAIL, AccountUtils.ACCOUNT_TYPE);
        // The account has an empty password, the sign-in token as its auth token, and the refresh
        // token as user data under KEY_USERDATA.
        accountManager.addAccountExplicitly(account, "", null);
        accountManager.setAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, auth.getAuthToken());
        accountManager.setUserData(account, AccountManager.KEY_USERDATA, auth.getRefreshToken());
        return auth;
    }
}
