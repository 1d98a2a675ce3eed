/*
 * Drives the import of competition sessions for a shooter's card against a BackendServer created
 * for each test. setUp publishes the server address as beretta.baseUrl and signs in through
 * StandIn.signIn. It then copies the username, auth token and refresh token into the Session
 * singleton together with the card number. Both tests move the list to December 2026 by calling
 * onMonthChanged directly. The first test imports a session through ImportSessionActivity, hands
 * its result back to the list and checks the day through SeriesRepo; the second taps calendar
 * cells and reads the list's currentFilter and swipeRefreshLayout fields.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesImport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.GregorianCalendar;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.DailyResponseModel;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

/**
 * Import of competition sessions for the seed shooter's competition card, against the stand-in
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportableGestgareSessionsActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        // Here signing in returns the AuthResponse, and the session is filled field by field so
        // that the competition card can be set on it as well.
        AuthResponse auth = StandIn.signIn(app);
        Session session = Session.getInstance(app);
        session.setUsername(StandIn.EMAIL);
        session.setAuthToken(auth.getAuthToken());
        session.setRefreshToken(auth.getRefreshToken());
        session.setGestgareCard("GG-12345");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Shows December 2026's competition session, imports it and, back on the list, shows it imported;
     * the shooter's day then holds the series.
     */
    @Test
    public void importsACompetitionSessionAsASeries() {
        ImportableGestgareSessionsActivity list = Robolectric.buildActivity(ImportableGestgareSessionsActivity.class).setup().get();
        // GregorianCalendar counts months from zero, so month 11 with day 1 is the first of
        // December.
        list.onMonthChanged(new GregorianCalendar(2026, 11, 1).getTime());
        RecyclerView sessions = list.findViewById(R.id.import_sessions_listview);
        StandIn.waitFor(() -> sessions.getAdapter().getItemCount() == 2);
        StandIn.layout(sessions);
        // Row 1's result is expected to read 22; tapping its layout starts the import screen,
        // whose intent is reused below both to build that screen and to send the result back.
        assertEquals("22", ((TextView) sessions.getChildAt(1).findViewById(R.id.resultTextview)).getText().toString());
        sessions.getChildAt(1).findViewById(R.id.constraintLayout).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();

        ActivityController<ImportSessionActivity> controller = Robolectric.buildActivity(ImportSessionActivity.class, open).setup();
        controller.get().findViewById(R.id.importButton).performClick();
        // The import asks for confirmation in a dialog; after its positive button is pressed,
        // idling runs the posted work before the result code of 1000 is read.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1000, shadowOf(controller.get()).getResultCode());

        // receiveResult hands the same intent and code 1000 to the list as if the import screen
        // had closed, and the list is then awaited until it shows its two rows again.
        shadowOf(list).receiveResult(open, 1000, new Intent());
        StandIn.waitFor(() -> sessions.getAdapter().getItemCount() == 2);
        StandIn.layout(sessions);
        // The check is on row 1, the row that was imported, after the list has been laid out
        // again.
        assertEquals(android.view.View.VISIBLE, sessions.getChildAt(1).findViewById(R.id.alreadyImportedLayout).getVisibility());
        // blockingGet waits for the day query for 2026-12-05, whose first day entry must hold at
        // least one series.
        DailyResponseModel day = SeriesRepo.getInstance(app).getDailyDataWithRepetitions(null, new SeriesFilter(app), "2026-12-05").blockingGet();
        assertTrue(day.getResponse().get(0).getShootingDaySerie().size() > 0);
    }

    /**
     * A day tapped in December filters the list to it; going back to November shows November's
     * session, the day filter gone.
     */
    @Test
    public void anotherMonthShowsItsSessionsAfterADayWasTapped() {
        ImportableGestgareSessionsActivity list = Robolectric.buildActivity(ImportableGestgareSessionsActivity.class).setup().get();
        list.onMonthChanged(new GregorianCalendar(2026, 11, 1).getTime());
        RecyclerView sessions = list.findViewById(R.id.import_sessions_listview);
        StandIn.waitFor(() -> sessions.getAdapter().getItemCount() == 2);
        StandIn.layout(sessions);
        MaterialCalendarView calendar = list.findViewById(R.id.calendarView);
        // Children from index 2 onward are scanned as weeks of seven cells, and every cell reading
        // 5 is clicked; contentEquals compares the CharSequence without building a String.
        for (int week = 2; week < calendar.getChildCount(); week++)
            for (int day = 0; day < 7; day++) {
                TextView cell = (TextView) ((ViewGroup) calendar.getChildAt(week)).getChildAt(day);
                if ("5".contentEquals(cell.getText()))
                    cell.performClick();
            }
        // A non-null currentFilter shows that the day tap applied a filter to the list.
        assertNotNull(list.currentFilter);

        ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        // The refresh indicator stopping marks the end of the November load; the rows are laid out
        // again before they are counted.
        StandIn.waitFor(() -> !list.swipeRefreshLayout.isRefreshing());
        StandIn.layout(sessions);
        assertEquals(2, sessions.getAdapter().getItemCount());
        // The counter reading 1 of 1 shows that November's session is listed and that the December
        // day filter no longer applies.
        assertEquals("1 of 1 sessions shown", ((TextView) list.findViewById(R.id.availableSessionsCountTextView)).getText().toString());
    }
}
