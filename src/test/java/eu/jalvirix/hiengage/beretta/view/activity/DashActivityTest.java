/*
 * Opens DashActivity for the seed account from a local BackendServer, with the same RxJava error
 * recording as the day-view tests. Every open passes SplashActivity as EXTRA_PREVIOUS_ACTIVITY,
 * the first-visit-after-start case the popup depends on. One test reads the trap card, steps the
 * month calendar to the seeded month and clicks a day. The other opens the dashboard three times:
 * it follows the popup's visit button, then its don't-show-again button, and finally checks that
 * no popup comes.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import eu.jalvirix.hiengage.beretta.R;
import io.reactivex.plugins.RxJavaPlugins;
import standin.backend.BackendServer;

/**
 * The statistics dashboard of the seed shooter: calendar, performance-assistant cards and the
 * sponsored popup shown on the first visit after the start.
 */
@RunWith(RobolectricTestRunner.class)
public class DashActivityTest {

    private Application app;
    private BackendServer backend;
    private List<Throwable> rxErrors;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
        rxErrors = StandIn.recordRxErrors();
    }

    @After
    public void tearDown() {
        // Cleanup runs before the assertion, so the server stops even when recorded Rx errors fail
        // the test.
        RxJavaPlugins.reset();
        backend.stop();
        assertTrue(rxErrors.toString(), rxErrors.isEmpty());
    }

    /**
     * Each call builds a new DashActivity marked as reached from SplashActivity.
     */
    private static DashActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class)
                .putExtra(DashActivity.EXTRA_PREVIOUS_ACTIVITY, "SplashActivity");
        return Robolectric.buildActivity(DashActivity.class, intent).setup().get();
    }

    /**
     * The cards show the seed's trap data; a session day in the calendar opens the day view.
     */
    @Test
    public void showsCardsAndOpensDayFromCalendar() {
        DashActivity activity = open();
        View trapCard = activity.findViewById(R.id.trapPAFragmentContainer);
        TextView plates = trapCard.findViewById(R.id.filterPlates);
        // Waits for both the plates text and the popup, so the card is read only after the popup
        // has appeared.
        StandIn.waitFor(() -> plates.getText().length() > 0 && ShadowDialog.getLatestDialog() != null);
        // The overlay is hidden, which shows the card has data; the seed trap data gives 75
        // plates.
        assertEquals(View.GONE, trapCard.findViewById(R.id.NoDataOverlay).getVisibility());
        assertEquals("75", plates.getText().toString());

        ViewGroup calendar = activity.findViewById(R.id.calendarView);
        // Child 0 of the calendar is the header, and its child 1 is the month title that the loop
        // reads.
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        TextView title = (TextView) header.getChildAt(1);
        // While the year differs, the loop presses header child 0; once the year matches, it
        // presses child 2 until the month matches.
        while (!title.getText().toString().endsWith("2026") || !title.getText().toString().startsWith("December")) {
            header.getChildAt(title.getText().toString().endsWith("2026") ? 2 : 0).performClick();
        }
        // The dayView helper below finds the visible cell showing 8.
        dayView(calendar, "8").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyViewActivity.class.getName(), next.getComponent().getClassName());
        // The day view gets the clicked day as a year-month-day string.
        assertEquals("2026-12-08", next.getStringExtra("EXTRA_DATE_KEY"));
    }

    /**
     * The popup shows the campaign; "visit" opens its home page and "don't show again" keeps
     * it from the next first visit.
     */
    @Test
    public void sponsoredPopupVisitAndShowNoMore() {
        DashActivity activity = open();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The popup shows the campaign title season and a banner drawable.
        assertEquals("season", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.bannerImageView)).getDrawable());
        dialog.findViewById(R.id.visitButton).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Visit starts an ACTION_VIEW intent whose data ends with the support path.
        assertTrue(browser.getDataString().endsWith("/support"));

        // A second open: visit did not opt out, so a popup comes again. The wait compares against
        // the first dialog object to find the new one.
        open();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.doNotSeeAgainButton).performClick();
        StandIn.waitFor(() -> !second.isShowing());
        // Clears Robolectric's latest-dialog record, so the null check below only sees dialogs
        // from the third open.
        ShadowDialog.reset();
        DashActivity third = open();
        TextView plates = third.findViewById(R.id.trapPAFragmentContainer).findViewById(R.id.filterPlates);
        // The null check runs only after the card data has loaded on the third open.
        StandIn.waitFor(() -> plates.getText().length() > 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Scans week rows from calendar child 2 onward, past the header and row 1. Only visible cells
     * count, so a hidden cell with the same number is never returned.
     */
    private static View dayView(ViewGroup calendar, String day) {
        for (int w = 2; w < calendar.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(w);
            for (int i = 0; i < week.getChildCount(); i++) {
                TextView view = (TextView) week.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE && day.equals(view.getText().toString())) return view;
            }
        }
        // No visible cell matched the day, so the lookup fails the test with this message.
        throw new AssertionError("no day " + day);
    }
}
