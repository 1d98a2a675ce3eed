/*
 * Types the account address into ForgotPasswordActivity, presses send and waits for an AlertDialog
 * to show. Its message must equal the reset-password string formatted with that address. The
 * BackendServer is started for each test and its URL put in the beretta.baseUrl property. No
 * sign-in is made.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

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
import standin.backend.BackendServer;

/**
 * Password recovery by e-mail: a known address is told that the reset mail is on its way.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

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
    public void knownEmailGetsTheResetMessage() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.emailEditText)).setText(StandIn.EMAIL);
        forgot.findViewById(R.id.sendRequestButton).performClick();

        // getLatestDialog may be null before any dialog exists, and instanceof then gives false.
        // Checking isShowing as well keeps a created but unshown dialog from passing.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // android.R.id.message is the platform id under which AlertDialog holds its message text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.reset_password_email_message, StandIn.EMAIL), message.getText().toString());
    }
}
