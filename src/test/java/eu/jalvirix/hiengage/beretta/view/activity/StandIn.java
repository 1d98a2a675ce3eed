package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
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

    /**
     * Measures and lays out a view at 1080x1920 so that a list binds its rows.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
