/*
 * Follows the KPI path from TrapPADetailActivity to KpiActivity and its CSV export. markPaid marks
 * "user_kpi" as paid on the BackendServer before the trap screen is built. The test then waits for
 * the lock view to disappear, clicks the KPI button and builds KpiActivity from the started
 * intent. Once the figures show, storage permissions are granted. Export must then both open a
 * chooser and leave a non-empty kpi_1.csv in the public Downloads folder.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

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
 * The KPI report, opened from the trap performance assistant once a test marked it paid, and its export.
 */
@RunWith(RobolectricTestRunner.class)
public class KpiActivityTest {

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
     * Opens the paid report from the KPI button, shows the seed figures and exports them to Downloads.
     */
    @Test
    public void opensPaidReportAndExports() {
        // Called before the trap screen is built, so that screen's first load already sees the
        // paid state.
        backend.markPaid("user_kpi");
        Intent pa = new Intent(app, TrapPADetailActivity.class).putExtra(TrapPADetailActivity.EXTRA_SPECIALTY_ID, 1);
        TrapPADetailActivity trap = Robolectric.buildActivity(TrapPADetailActivity.class, pa).setup().get();
        // The lock view turning GONE is the sign that the paid state arrived and the KPI button is
        // usable.
        StandIn.waitFor(() -> trap.findViewById(R.id.kpi_button_lock).getVisibility() == View.GONE);
        trap.findViewById(R.id.kpi_button).performClick();
        // peek leaves the intent in place for getNextStartedActivity to take next.
        StandIn.waitFor(() -> shadowOf(trap).peekNextStartedActivity() != null);
        Intent intent = shadowOf(trap).getNextStartedActivity();
        assertEquals(KpiActivity.class.getName(), intent.getComponent().getClassName());

        KpiActivity activity = Robolectric.buildActivity(KpiActivity.class, intent).setup().get();
        TextView targets = activity.findViewById(R.id.current_targets_text);
        // The targets figure reaching 75 marks that the report loaded. The count of 6 is then read
        // from the same load.
        StandIn.waitFor(() -> "75".equals(targets.getText().toString()));
        assertEquals("6", ((TextView) activity.findViewById(R.id.left_high_10_25_count)).getText().toString());

        // Granted before the click, so the export does not stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.exportButton).performClick();
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "kpi_1.csv");
        // File.length is 0 for a file that does not exist as well, so this one check covers both
        // absence and emptiness.
        assertTrue(file.length() > 0);
    }
}
