/*
 * Opens ShotAnalysisActivity for specialty 1, with the seed shooter signed in and a shot
 * description passed as a JSON string extra. One test waits for the scheme list and checks the
 * plate filter and the row count. It then chooses another direction in the picker dialog, waits
 * for the refresh to stop and reads the new degree. The other test pauses and resumes the activity
 * straight after creation, then waits for the plate filter to show the loaded count.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
 * The analysis of one target configuration of the seed shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class ShotAnalysisActivityTest {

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
     * Shows the analysis of one seed configuration with its scheme table, and picks another
     * configuration (centre target) in the picker.
     */
    @Test
    public void showsConfigurationAnalysis() {
        Intent intent = new Intent(app, ShotAnalysisActivity.class)
                .putExtra(ShotAnalysisActivity.EXTRA_SPECIALTY_ID, 1)
                .putExtra(ShotAnalysisActivity.EXTRA_SHOT_INFO, "{\"count\":3,\"type\":\"left\",\"degree\":15.0,\"height\":2.0,\"length\":75.0}");
        ShotAnalysisActivity activity = Robolectric.buildActivity(ShotAnalysisActivity.class, intent).setup().get();
        RecyclerView schemes = activity.findViewById(R.id.plateSchemesRecyclerView);
        // The adapter is in place after setup but empty until the backend answers, so the wait is
        // on its item count.
        StandIn.waitFor(() -> schemes.getAdapter().getItemCount() > 0);
        assertEquals("12", ((TextView) activity.findViewById(R.id.filterPlates)).getText().toString());
        assertEquals(2, schemes.getAdapter().getItemCount());

        activity.findViewById(R.id.shotInfoView).performClick();
        // The click shows the picker on the spot, so it is the latest dialog without any wait.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.directionPicker)).setValue(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button closes the dialog at once, before any reload has finished.
        assertFalse(picker.isShowing());
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh);
        StandIn.waitFor(() -> !refresh.isRefreshing());
        // After the refresh the degree reads 0° rather than the 15° sent in the extra.
        assertEquals("0°", ((TextView) activity.findViewById(R.id.shotInfoDegreeTextView)).getText().toString());
    }

    /**
     * Leaving the screen while the analysis loads and coming back still shows it.
     */
    @Test
    public void showsAnalysisAfterLeavingDuringLoad() {
        Intent intent = new Intent(app, ShotAnalysisActivity.class)
                .putExtra(ShotAnalysisActivity.EXTRA_SPECIALTY_ID, 1)
                .putExtra(ShotAnalysisActivity.EXTRA_SHOT_INFO, "{\"count\":3,\"type\":\"left\",\"degree\":15.0,\"height\":2.0,\"length\":75.0}");
        // The lifecycle is driven by hand instead of setup() so that a pause and resume come right
        // after create, before the looper has run any reply.
        ShotAnalysisActivity activity = Robolectric.buildActivity(ShotAnalysisActivity.class, intent).create().start().resume().pause().resume().visible().get();
        TextView plates = activity.findViewById(R.id.filterPlates);
        // No other signal marks the end of loading, so the wait is on the plate text itself.
        StandIn.waitFor(() -> "12".equals(plates.getText().toString()));
    }
}
