/*
 * Runs one locked-feature flow on TrapPADetailActivity against a BackendServer started for each
 * test, whose address goes into the beretta.baseUrl system property before StandIn.signInSession
 * stores the shooter's username and tokens in Session. The test taps the KPI button and waits for
 * the purchase dialog. It submits a code and expects the not-found error, then taps in-app
 * purchase and checks that the lock icon still shows and that no activity was started.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.dialog.PurchaseFragmentDialog;
import standin.backend.BackendServer;

/**
 * Unlocking the KPI report while unpaid: the purchase dialog, a refused redeem code and a billing service with no store.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFeatureTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * An unpaid KPI tap opens the purchase dialog instead of the report; the stand-in refuses a code
     * and the store-less billing buys nothing, so the lock stays.
     */
    @Test
    public void lockedFeatureStaysLocked() {
        Intent pa = new Intent(app, TrapPADetailActivity.class).putExtra(TrapPADetailActivity.EXTRA_SPECIALTY_ID, 1);
        TrapPADetailActivity trap = Robolectric.buildActivity(TrapPADetailActivity.class, pa).setup().get();
        trap.findViewById(R.id.kpi_button).performClick();
        // The dialog can appear only after later looper work, so waitFor idles the main looper
        // every 20 ms until the tag is found, failing with "timed out" after 20 seconds.
        StandIn.waitFor(() -> trap.getSupportFragmentManager().findFragmentByTag(PurchaseFragmentDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) trap.getSupportFragmentManager().findFragmentByTag(PurchaseFragmentDialog.TAG);
        // getRootView climbs from codeContainer to the top of the dialog's view tree, so the
        // lookups below search the whole dialog page.
        View page = dialog.getDialog().findViewById(R.id.codeContainer).getRootView();

        ((EditText) page.findViewById(R.id.codeEditText)).setText("KPI-2026");
        page.findViewById(R.id.activateCodeButton).performClick();
        TextInputLayout code = page.findViewById(R.id.codeLayout);
        // The error only appears once the backend has answered, so the test waits for it to be
        // non-null instead of reading it at once.
        StandIn.waitFor(() -> code.getError() != null);
        assertEquals(app.getString(R.string.error_code_not_found), code.getError().toString());

        page.findViewById(R.id.inAppPurchaseButton).performClick();
        // Dialog removal marks the end of the purchase attempt; only after that are the lock icon
        // and the started activities checked.
        StandIn.waitFor(() -> !dialog.isAdded());
        assertEquals(View.VISIBLE, trap.findViewById(R.id.kpi_button_lock).getVisibility());
        assertNull(shadowOf(trap).getNextStartedActivity());
    }
}
