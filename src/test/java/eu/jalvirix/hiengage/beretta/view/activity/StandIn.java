package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import eu.jalvirix.hiengage.beretta.auth.AccountUtils;
import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.AccountManagementRepo;
import eu.jalvirix.hiengage.beretta.model.data.factory.SpecialtyModeFactory;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Test helpers for screens run against the stand-in backend: signing in as the seed shooter and
 * waiting for answers that arrive on network threads.
 */
public final class StandIn {

    public static final String EMAIL = "shooter@example.com";
    public static final String PASSWORD = "Shooter2026!";
    public static final String TRAINER_EMAIL = "trainer@example.com";
    public static final String TRAINER_PASSWORD = "Trainer2026!";

    private StandIn() {
    }

    /**
     * Signs in through the app's repo and returns the tokens.
     */
    public static AuthResponse signIn(Context context) {
        return signIn(context, EMAIL, PASSWORD);
    }

    /**
     * Signs in the given seed account through the app's repo and returns the tokens.
     */
    public static AuthResponse signIn(Context context, String email, String password) {
        // Set from the callback thread and read here, hence the atomic holder. It stays null on an
        // auth or network error, so the wait below fails with "timed out" rather than returning
        // null.
        AtomicReference<AuthResponse> result = new AtomicReference<>();
        AccountManagementRepo.getInstance(context).signInEmail(email, password, new BerettaApi.AuthenticationCallback() {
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
        return result.get();
    }

    /**
     * Loads the series configuration and the specialty modes into memory, as the start does.
     */
    public static void loadSeriesSetup(Context context) {
        SeriesRepo repo = SeriesRepo.getInstance(context);
        RuntimeStorageManager storage = RuntimeStorageManager.getInstance();
        AtomicReference<Object> done = new AtomicReference<>();
        // The modes are fetched only once the configuration is stored, so the start's order is
        // kept. An error from either step lands in done too, so the wait ends on failure as well.
        repo.getSerieConfigurationAsync().subscribe(model -> {
            storage.setSerieConfiguration(model.getConfigurations());
            repo.getSpecialtyModes(null, null).subscribe(modes -> {
                storage.setModesForModeId(SpecialtyModeFactory.createSpecialtyMode(modes));
                storage.generateModesStructures();
                done.set(modes);
            }, done::set);
        }, done::set);
        waitFor(() -> done.get() != null);
        // Fails with the error's text when either request failed.
        assertTrue(String.valueOf(done.get()), !(done.get() instanceof Throwable));
    }

    /**
     * Collects the errors no subscriber handles (on a device they end the app); RxJavaPlugins.reset() stops it.
     */
    public static List<Throwable> recordRxErrors() {
        // The handler may run on worker threads while the test reads the list.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Global: it replaces any handler already set and stays until RxJavaPlugins.reset().
        RxJavaPlugins.setErrorHandler(errors::add);
        return errors;
    }

    /**
     * Signs in and keeps the account name and tokens in Session, as a signed-in start leaves them.
     */
    public static AuthResponse signInSession(Context context) {
        AuthResponse auth = signIn(context);
        Session session = Session.getInstance(context);
        // Always the default account's e-mail, so this helper fits only signIn(context).
        session.setUsername(EMAIL);
        session.setAuthToken(auth.getAuthToken());
        session.setRefreshToken(auth.getRefreshToken());
        return auth;
    }

    /**
     * Signs in and stores the device account the way LoginActivity does, for screens that start
     * from the splash.
     */
    public static AuthResponse signInWithAccount(Context context) {
        AuthResponse auth = signIn(context);
        AccountManager accountManager = AccountManager.get(context);
        // Registers the account type with the shadowed manager before an account of that type is
        // added.
        shadowOf(accountManager).addAuthenticator(AccountUtils.ACCOUNT_TYPE);
        Account account = new Account(EMAIL, AccountUtils.ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, "", null);
        accountManager.setAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, auth.getAuthToken());
        // The refresh token goes in the user data and the auth token under AUTH_TOKEN_TYPE, as the
        // login stores them.
        accountManager.setUserData(account, AccountManager.KEY_USERDATA, auth.getRefreshToken());
        return auth;
    }

    /**
     * Drops the Session kept from an earlier test, whose preferences belong to that test's
     * application, and makes it anew over this one, so that Session and the preference screens
     * read the same files.
     */
    public static void freshSession(Context context) throws ReflectiveOperationException {
        // Looked up by name, so renaming the field in Session makes this throw
        // NoSuchFieldException.
        Field field = Session.class.getDeclaredField("sSession");
        field.setAccessible(true);
        // Static field, so the target object is null.
        field.set(null, null);
        Session.getInstance(context);
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 20 000 ms deadline. A condition already true returns at once, after one idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs what the callbacks posted to the main thread, and the sleep leaves time
            // to the network threads.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs what the callback that made the condition true posted. waitFor(() -> true) thus
        // only idles once.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Whether the view or one of its descendants shows the text (e.g. a snackbar in the screen's
     * coordinator layout).
     */
    public static boolean hasText(View view, String text) {
        // Whole-text match, not substring; contentEquals also takes styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup) {
            // Depth-first; stops at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        }
        return false;
    }

    /**
     * Measures and lays out a view at 1080x1920 so that a list binds its rows.
     */
    public static void layout(View view) {
        // Width exactly 1080, height at most 1920. Rows below the 1920 px mark get no views, so
        // getChildAt only reaches what fits.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
