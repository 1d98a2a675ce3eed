/*
 * Fills in ActivateTagActivityFromSetupWizard and presses save against a local BackendServer.
 * setUp signs in, stores the token in Session and then loads the series configuration through
 * SeriesRepo into RuntimeStorageManager, where the screen finds its ranges. The test waits for the
 * activity to finish and checks that result code 1003 was set. It then reads the account back
 * through UserAccountRepo and looks for the typed NFC code among its tags.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserAccountRepo;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import standin.backend.BackendServer;

/**
 * Activating a shooting tag from the setup wizard with its typed code: the tag is added to the
 * account and the wizard gets the "saved" result.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateTagActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        // The token is stored before the configuration request below, so that request runs as the
        // signed-in account.
        Session.getInstance(app).setAuthToken(StandIn.signIn(app).getAuthToken());
        // the start loads the ranges the screen offers
        RuntimeStorageManager.getInstance().setSerieConfiguration(
                SeriesRepo.getInstance(app).getSerieConfigurationAsync().blockingGet().getConfigurations());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void typedCodeAddsTheTag() {
        // The number, the verification code and the range chosen at spinner index 1 are set
        // directly on the views before saving.
        ActivateTagActivityFromSetupWizard activate = Robolectric.buildActivity(ActivateTagActivityFromSetupWizard.class).setup().get();
        ((EditText) activate.findViewById(R.id.numberEditText)).setText("NFC778899");
        ((EditText) activate.findViewById(R.id.verificationCodeEditText)).setText("A1B");
        ((Spinner) activate.findViewById(R.id.tavSpinner)).setSelection(1);
        // Saving completes asynchronously and ends with the activity finishing, so the test polls
        // isFinishing.
        activate.findViewById(R.id.saveTextView).performClick();

        StandIn.waitFor(activate::isFinishing);
        assertEquals(1003, shadowOf(activate).getResultCode());
        // anyMatch passes if any tag of the fetched account has the typed NFC code, whatever tags
        // the seed account already had.
        assertTrue(UserAccountRepo.getInstance(app).getAccountDataRxJava().blockingGet().getResponse().getTags().stream()
                .anyMatch(tag -> "NFC778899".equals(tag.getNfc_code())));
    }
}
