/*
 * Registers an e-mail through RegistrationActivity against a BackendServer started for each test.
 * The register helper fills the e-mail field and both password fields with NEW_PASSWORD, ticks the
 * terms box by a click and confirms. One test uses a new address and confirms the success dialog.
 * It then expects the activity to finish with RESULT_OK and the address in the "result" extra, and
 * signs in with it through AccountManagementRepo. The other test reuses StandIn.EMAIL and waits
 * for the user-exists text.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.model.remote.repo.AccountManagementRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import standin.backend.BackendServer;

/**
 * Registration by e-mail: a new address is registered and handed back to the sign-in screen (and
 * can then sign in); a taken one shows the mapped message.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Must differ from every seeded account so that the success path is taken; StandIn.EMAIL
     * covers the taken case.
     */
    private static final String NEW_EMAIL = "newshooter@example.com";
    /**
     * Used both to register and to sign in afterwards, so the two steps depend on the same value.
     */
    private static final String NEW_PASSWORD = "NewShooter2026!";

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
    public void newEmailIsRegisteredAndReturned() {
        RegistrationActivity registration = register(NEW_EMAIL);
        // Before the dialog shows, getLatestDialog can still be null or an earlier dialog, so both
        // its type and isShowing are awaited.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result code and result intent are only read once the activity reports it is
        // finishing.
        StandIn.waitFor(registration::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertEquals(NEW_EMAIL, shadowOf(registration).getResultIntent().getStringExtra("result"));
        // A one-slot array lets the anonymous callback hand back the response, since a captured
        // local must be effectively final.
        AuthResponse[] auth = new AuthResponse[1];
        AccountManagementRepo.getInstance(app).signInEmail(NEW_EMAIL, NEW_PASSWORD, new BerettaApi.AuthenticationCallback() {
            @Override
            public void onResponse(AuthResponse authResponse) {
                auth[0] = authResponse;
            }

            @Override
            public void onError(AuthResponse.AuthenticationError authenticationError) {
            }

            @Override
            public void onNetworkError() {
            }
        });
        // Only onResponse fills the slot, so a refused sign-in or a network failure leaves it null
        // and the wait fails with "timed out" after 20 seconds.
        StandIn.waitFor(() -> auth[0] != null);
    }

    @Test
    public void takenEmailShowsTheMappedError() {
        RegistrationActivity registration = register(StandIn.EMAIL);
        // hasText walks the whole view tree under the coordinator layout, so a message shown
        // anywhere inside it, such as a snackbar, is found.
        StandIn.waitFor(() -> StandIn.hasText(registration.findViewById(R.id.coordinatorLayout), app.getString(R.string.error_user_exists)));
    }

    private RegistrationActivity register(String email) {
        // setup() runs create, start and resume, so the fields exist before they are filled in.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) registration.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) registration.findViewById(R.id.passwordEditText)).setText(NEW_PASSWORD);
        ((EditText) registration.findViewById(R.id.repeatPasswordEditText)).setText(NEW_PASSWORD);
        ((CheckBox) registration.findViewById(R.id.tosCheckBox)).performClick();
        // The terms box was toggled by a click, which ticks it only if it starts unticked.
        registration.findViewById(R.id.confirmButton).performClick();
        return registration;
    }
}
