package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.AccountManagementRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

/**
 * Test helpers for screens run against the stand-in backend: signing in as the seed shooter and
 * waiting for answers that arrive on network threads.
 */
public final class StandIn {

    public static final String EMAIL = "shooter@example.com";
    public static final String PASSWORD = "Shooter2026!";

    private StandIn() {
    }

    /**
     * Signs in through the app's repo and returns the tokens.
     */
    public static AuthResponse signIn(Context context) {
        AtomicReference<AuthResponse> result = new AtomicReference<>();
        AccountManagementRepo.getInstance(context).signInEmail(EMAIL, PASSWORD, new BerettaApi.AuthenticationCallback() {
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
     * Drops the Session kept from an earlier test, whose preferences belong to that test's
     * application, and makes it anew over this one, so that Session and the preference screens
     * read the same files.
     */
    public static void freshSession(Context context) throws ReflectiveOperationException {
        Field field = Session.class.getDeclaredField("sSession");
        field.setAccessible(true);
        field.set(null, null);
        Session.getInstance(context);
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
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
