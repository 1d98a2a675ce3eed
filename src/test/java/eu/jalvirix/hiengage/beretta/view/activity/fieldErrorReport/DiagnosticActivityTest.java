/*
 * Walks the field error report flow under Robolectric, one screen at a time. Each screen is built
 * by hand from the intent the previous screen started, which is read through the next helper, and
 * the last step sends the report to a BackendServer created for each test. setUp works in a fixed
 * order: it publishes the server address as beretta.baseUrl, signs in, then loads the range and
 * issue-type configuration from SeriesRepo and IssueRepo into the RuntimeStorageManager singleton.
 * A second test checks that a range name typed into a dialog travels in the Issue parcelable that
 * step 1 passes on.
 */
package eu.jalvirix.hiengage.beretta.view.activity.fieldErrorReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedList;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Issue;
import eu.jalvirix.hiengage.beretta.model.remote.repo.IssueRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

/**
 * The field error report, signed in to the stand-in backend as the seed shooter, with the range
 * and issue-type configuration the start keeps in memory.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
        RuntimeStorageManager storage = RuntimeStorageManager.getInstance();
        // blockingGet makes setUp wait for each response, so both configurations are stored before
        // any test builds a screen.
        storage.setSerieConfiguration(SeriesRepo.getInstance(app).getSerieConfigurationAsync().blockingGet().getConfigurations());
        storage.setIssueConfiguration(new LinkedList<>(IssueRepo.getInstance(app).getIssueConfigurationAsync().blockingGet().getIssueTypes()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Idles the main looper first so that work posted by the last click has run, then takes and
     * removes the next started intent; a second call for the same launch returns null.
     */
    private static Intent next(Activity activity) {
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Picks range and field, keeps the time, picks a problem and sends it: the result screen shows
     * the id the backend gave the report.
     */
    @Test
    public void reportsAFieldProblem() {
        // The start screen's range button leads to step 1, and step 1 is built from the intent the
        // start screen started, so it gets whatever extras the start screen put there.
        DiagnosticActivity start = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
        start.findViewById(R.id.selectTavButton).performClick();
        DiagnosticActivityStep1 step1 = Robolectric.buildActivity(DiagnosticActivityStep1.class, next(start)).setup().get();
        ((Spinner) step1.findViewById(R.id.tavSpinner)).setSelection(1);
        // Idling between the two spinners lets the range selection's handling run before the field
        // is chosen; index 1 in each spinner passes over the first entry.
        ShadowLooper.idleMainLooper();
        ((Spinner) step1.findViewById(R.id.fieldSpinner)).setSelection(1);
        ((EditText) step1.findViewById(R.id.scoreEditText)).setText("21");
        step1.findViewById(R.id.fab).performClick();
        DiagnosticActivityStep2 step2 = Robolectric.buildActivity(DiagnosticActivityStep2.class, next(step1)).setup().get();
        // Step 2's fab is pressed with nothing changed, which is how the test keeps the proposed
        // time.
        step2.findViewById(R.id.fab).performClick();
        DiagnosticActivityStep3 step3 = Robolectric.buildActivity(DiagnosticActivityStep3.class, next(step2)).setup().get();
        ((Spinner) step3.findViewById(R.id.problemSpinner)).setSelection(2);
        // Problem index 2, chosen just above, is expected to appear as Broken targets on the
        // result screen.
        step3.findViewById(R.id.sendButton).performClick();

        // peek leaves the intent queued, so next(step3) below can still take it once the send has
        // started the result screen.
        StandIn.waitFor(() -> shadowOf(step3).peekNextStartedActivity() != null);
        Intent result = next(step3);
        // The status extra defaults to false here, so the assertion fails both when the send
        // reports failure and when the extra is missing.
        assertTrue(result.getBooleanExtra(DiagnosticActivityResult.EXTRA_REPORT_STATUS_KEY, false));
        DiagnosticActivityResult screen = Robolectric.buildActivity(DiagnosticActivityResult.class, result).setup().get();
        // The sent Issue is read back from the intent itself, so the id compared on screen is the
        // one the backend assigned, turned into text with String.valueOf.
        Issue sent = result.getParcelableExtra(DiagnosticActivity.EXTRA_ISSUE_KEY);
        assertNotNull(sent.getIssueId());
        assertEquals(String.valueOf(sent.getIssueId()), ((TextView) screen.findViewById(R.id.idTextView)).getText().toString());
        assertEquals("Broken targets", ((TextView) screen.findViewById(R.id.problemTextView)).getText().toString());
    }

    /**
     * The last range entry asks for a range of one's own; the typed name goes with the report.
     */
    @Test
    public void typedRangeGoesWithTheReport() {
        // Step 1 is built here with no intent, unlike in the flow above.
        DiagnosticActivityStep1 step1 = Robolectric.buildActivity(DiagnosticActivityStep1.class).setup().get();
        Spinner ranges = step1.findViewById(R.id.tavSpinner);
        // The last entry, at count minus one, is the one that asks for a typed range; idling then
        // lets the dialog be shown so that getLatestDialog finds it.
        ranges.setSelection(ranges.getCount() - 1);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textEditText)).setText("Campo nuovo");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step1.findViewById(R.id.fab).performClick();
        // The typed name is read back as the zone name of the Issue that step 1 passes on to the
        // next screen.
        Issue issue = next(step1).getParcelableExtra(DiagnosticActivity.EXTRA_ISSUE_KEY);
        assertEquals("Campo nuovo", issue.getZoneName());
    }
}
