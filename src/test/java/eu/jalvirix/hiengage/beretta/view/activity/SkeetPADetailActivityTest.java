/*
 * Opens SkeetPADetailActivity for specialty 2 with the seed shooter signed in against a
 * BackendServer started for each test. It waits for the no-data overlay to become GONE, then
 * checks the plate count and that the missed-target table holds exactly one row.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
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
 * The skeet performance assistant of the seed shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class SkeetPADetailActivityTest {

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
     * Shows the seed skeet analysis with its most missed target.
     */
    @Test
    public void showsSkeetAnalysis() {
        Intent intent = new Intent(app, SkeetPADetailActivity.class).putExtra(SkeetPADetailActivity.EXTRA_SPECIALTY_ID, 2);
        SkeetPADetailActivity activity = Robolectric.buildActivity(SkeetPADetailActivity.class, intent).setup().get();
        // The overlay turning GONE is the signal that data was shown; INVISIBLE would not end the
        // wait.
        StandIn.waitFor(() -> activity.findViewById(R.id.NoDataOverlay).getVisibility() == View.GONE);
        assertEquals("50", ((TextView) activity.findViewById(R.id.filterPlates)).getText().toString());
        // Counts the table's direct children, so one row means one most-missed entry.
        assertEquals(1, ((TableLayout) activity.findViewById(R.id.topMissedTableLayout)).getChildCount());
    }
}
