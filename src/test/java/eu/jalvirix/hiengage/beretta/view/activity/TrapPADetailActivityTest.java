/*
 * Drives the trap performance-assistant screen under Robolectric against a BackendServer that is
 * created in setUp and stopped in tearDown for each test. setUp publishes the server's address as
 * the beretta.baseUrl system property and signs in through StandIn before any screen is built. The
 * one test opens specialty 1 and waits for its data. It then checks the plate count and the locked
 * KPI button, and follows a tap on the first top-missed row to the shot-analysis screen.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.R;
import standin.backend.BackendServer;

/**
 * The trap performance assistant of the seed shooter, with the KPI report locked while unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class TrapPADetailActivityTest {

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
     * Shows the seed trap analysis, keeps the KPI button locked and opens the analysis of a top missed target.
     */
    @Test
    public void showsTrapAnalysisWithKpiLocked() {
        Intent intent = new Intent(app, TrapPADetailActivity.class).putExtra(TrapPADetailActivity.EXTRA_SPECIALTY_ID, 1);
        TrapPADetailActivity activity = Robolectric.buildActivity(TrapPADetailActivity.class, intent).setup().get();
        TextView plates = activity.findViewById(R.id.filterPlates);
        // The overlay turning GONE is taken as the sign that the analysis data has been shown, so
        // the plate text is read only after that.
        StandIn.waitFor(() -> activity.findViewById(R.id.NoDataOverlay).getVisibility() == View.GONE);
        assertEquals("75", plates.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kpi_button_lock).getVisibility());

        activity.findViewById(R.id.topMissedRow0).performClick();
        // getNextStartedActivity returns the intent the click launched without starting that
        // screen, so only its target class and its shot-info extra are checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShotAnalysisActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra(ShotAnalysisActivity.EXTRA_SHOT_INFO));
    }
}
