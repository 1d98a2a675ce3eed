/*
 * Walks SetupWizardActivity through its pages against a BackendServer started for each test. setUp
 * stores only the auth token from StandIn.signIn in Session. Because each page's views are looked
 * up through the whole activity, every step waits for both the pager position and the next page's
 * button before clicking. The tag activation is caught as a start-for-result and answered by hand
 * with receiveResult. The finish button is then expected to start DashActivity and to clear the
 * wizard flag in Session.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import standin.backend.BackendServer;

/**
 * The first-run wizard: page 1 shows the user's name, page 2 opens the tag activation and moves on
 * when a tag is saved, the last page ends the wizard and opens the dashboard as a first visit.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        // Unlike StandIn.signInSession, this sets neither the username nor the refresh token, only
        // the auth token.
        Session.getInstance(app).setAuthToken(StandIn.signIn(app).getAuthToken());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void lastPageEndsTheWizardOnTheDashboard() {
        SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        ViewPager pager = wizard.findViewById(R.id.vpPager);
        // The pager's adapter may be attached only after later looper work, so the page lookups
        // wait for it.
        StandIn.waitFor(() -> pager.getAdapter() != null);

        StandIn.waitFor(() -> wizard.findViewById(R.id.nameTextView) != null);
        assertEquals("Marco Rossi", ((TextView) wizard.findViewById(R.id.nameTextView)).getText().toString());

        wizard.findViewById(R.id.SetupWizardSkip).performClick();
        // The button's presence alone is not enough; the pager must also be on page 1, which the
        // skip click is expected to reach.
        StandIn.waitFor(() -> pager.getCurrentItem() == 1 && wizard.findViewById(R.id.activateTagButton) != null);
        wizard.findViewById(R.id.activateTagButton).performClick();
        // The recorded start-for-result is read right after the click and supplies the intent that
        // receiveResult needs.
        ShadowActivity.IntentForResult activate = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(ActivateTagActivityFromSetupWizard.class.getName(), activate.intent.getComponent().getClassName());
        // Delivers result code 1003 with an empty Intent for that request, standing for the
        // activation screen's return; the wait below expects page 2 next.
        shadowOf(wizard).receiveResult(activate.intent, 1003, new Intent());
        StandIn.waitFor(() -> pager.getCurrentItem() == 2 && wizard.findViewById(R.id.finishButton) != null);
        wizard.findViewById(R.id.finishButton).performClick();

        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SetupWizardActivity", next.getStringExtra(DashActivity.EXTRA_PREVIOUS_ACTIVITY));
        // Reads back the flag from the same Session instance the wizard used.
        assertFalse(Session.getInstance(app).isSetupWizardWanted());
    }
}
