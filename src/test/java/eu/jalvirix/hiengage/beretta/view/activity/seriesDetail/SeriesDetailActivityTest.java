/*
 * Opens trap series 1 in its detail screen from an intent carrying the series id, series number
 * and type, and drives the result dialog on single clays. setUp publishes a fresh BackendServer's
 * address as beretta.baseUrl, signs in, loads the series setup through StandIn and keeps the list
 * that StandIn.recordRxErrors returns. tearDown resets RxJavaPlugins, stops the server, and only
 * then fails the test if that list holds any error. The statCounts helper reads the totals of the
 * table's stat rows, which the tests use both as a load signal and as expected results; clayStatus
 * finds one clay's row by its sequence number.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import eu.jalvirix.hiengage.beretta.view.activity.TrajectoriesSequenceActivity;
import io.reactivex.plugins.RxJavaPlugins;
import standin.backend.BackendServer;

/**
 * A series' detail of the seed shooter, opened as the day view opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesDetailActivityTest {

    private Application app;
    private BackendServer backend;
    /**
     * Errors gathered during the test and checked in tearDown; the list itself is the assertion
     * message, so a failure names the errors.
     */
    private List<Throwable> rxErrors;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
        StandIn.loadSeriesSetup(app);
        rxErrors = StandIn.recordRxErrors();
    }

    @After
    public void tearDown() {
        // The reset comes first so that no RxJava hook set for this test carries over to the next
        // one, and the assertion comes last so the server is stopped even when the assertion
        // fails.
        RxJavaPlugins.reset();
        backend.stop();
        assertTrue(rxErrors.toString(), rxErrors.isEmpty());
    }

    /**
     * A trap series shows its table, stats and sponsor banner (it opens the sponsor's
     * page); the second clay, hit with the first shot, corrected to a miss through the result
     * dialog shows in the reloaded detail.
     */
    @Test
    public void correctedShotShowsInDetail() {
        TrapSeriesDetailActivity activity = openTrapSeries1();
        TableLayout table = activity.findViewById(R.id.tableLayout);
        // Size 4 means every stat row has filled in its total; an empty or half-built table gives
        // fewer entries.
        StandIn.waitFor(() -> statCounts(table).size() == 4);
        assertEquals("[20, 1, 4, 26]", statCounts(table).toString());
        assertEquals("21", ((TextView) activity.findViewById(R.id.seriesAvgTextView)).getText().toString());
        activity.findViewById(R.id.bannerButton).performClick();
        // Only the end of the started intent's data string is checked, so the host part of the
        // sponsor link does not affect the test.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/support"));

        // Clay 2 is switched to missed by radio2. After the reload the first-shot count drops from
        // 20 to 19 and the misses rise from 4 to 5, while the total stays at 26.
        clayStatus(table, "2").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio2)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> "[19, 1, 5, 26]".equals(statCounts(table).toString()));
    }

    /**
     * A repetition's clay marked NT and then red in the result dialog is saved as a missed
     * repetition, not as an NT.
     */
    @Test
    public void colourCheckedAfterNtIsSaved() {
        TrapSeriesDetailActivity activity = openTrapSeries1();
        TableLayout table = activity.findViewById(R.id.tableLayout);
        StandIn.waitFor(() -> statCounts(table).size() == 4);

        // Clay 7's row is kept as a view so its detachment can be watched; the test treats the old
        // row leaving the window as the sign that the table has been redrawn.
        View repetition = clayStatus(table, "7");
        repetition.performLongClick();
        // NT is checked before radio2, so the dialog's last choice is the colour; the save must
        // keep the colour and drop the NT.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioNT)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.radio2)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> !repetition.isAttachedToWindow());
        // Both values are compared through the app's equals_integer format string, so only the
        // numbers 0 and 1 belong to this test, not the label text.
        String eq = activity.getString(R.string.equals_integer);
        assertEquals(String.format(eq, 0), ((TextView) activity.findViewById(R.id.ntValueTextView)).getText().toString());
        assertEquals(String.format(eq, 1), ((TextView) activity.findViewById(R.id.repetitionsValueTextView)).getText().toString());
    }

    /**
     * "Complete sequence" in a trap series' detail opens the trajectory sequence, which lists
     * the series' shot trajectories and charts its 25 results.
     */
    @Test
    public void completeSequenceListsTrajectories() {
        TrapSeriesDetailActivity detail = openTrapSeries1();
        TextView id = detail.findViewById(R.id.seriesIdTextView);
        // An empty series id means the detail has not loaded yet, so the sequence button is
        // pressed only after the id shows.
        StandIn.waitFor(() -> id.getText().length() > 0);
        detail.findViewById(R.id.downloadCompleteSequenceBtn).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TrajectoriesSequenceActivity.class.getName(), next.getComponent().getClassName());

        TrajectoriesSequenceActivity sequence = Robolectric.buildActivity(TrajectoriesSequenceActivity.class, next).setup().get();
        RecyclerView list = sequence.findViewById(R.id.recyclerView);
        // The wait needs a non-empty list before the count of 25 is checked. The same 25 are
        // expected as bar chart entries, and the header reads ID 1 for series 1.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("ID 1", ((TextView) sequence.findViewById(R.id.seriesIdTextView)).getText().toString());
        assertEquals(25, ((BarChart) sequence.findViewById(R.id.barChart)).getData().getEntryCount());
    }

    /** The counts of the table's stats rows: first shot, second shot, missed, total. */
    /** Opens the seed's trap series 1 in its detail screen. */
    private TrapSeriesDetailActivity openTrapSeries1() {
        // The extras use string keys written out here, and the type is passed as
        // SpecialtyType.TRAP's ordinal, so reordering that enum changes the number the screen
        // receives.
        Intent intent = new Intent(app, TrapSeriesDetailActivity.class)
                .putExtra("EXTRA_SERIES_KEY", 1L).putExtra("EXTRA_SERIE_NUMBER_KEY", 1)
                .putExtra("EXTRA_SERIE_TYPE_KEY", SpecialtyType.TRAP.ordinal());
        return Robolectric.buildActivity(TrapSeriesDetailActivity.class, intent).setup().get();
    }

    /**
     * Keeps a row only when it has a non-empty tot view and a sparo1_avg view. Per-clay rows and
     * rows not yet filled are skipped, and an empty table gives an empty list.
     */
    private static List<String> statCounts(TableLayout table) {
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView tot = table.getChildAt(i).findViewById(R.id.tot);
            if (tot != null && tot.getText().length() > 0 && table.getChildAt(i).findViewById(R.id.sparo1_avg) != null) {
                counts.add(tot.getText().toString());
            }
        }
        return counts;
    }

    /**
     * Returns the status view of the first row whose seqNum text equals number exactly, so "2"
     * matches but "02" would not. When no row matches, it throws an AssertionError naming the
     * clay, which fails the test at that point.
     */
    private static View clayStatus(TableLayout table, String number) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView seq = table.getChildAt(i).findViewById(R.id.seqNum);
            if (seq != null && number.equals(seq.getText().toString())) return table.getChildAt(i).findViewById(R.id.status_relativeLayout);
        }
        throw new AssertionError("no clay " + number);
    }
}
