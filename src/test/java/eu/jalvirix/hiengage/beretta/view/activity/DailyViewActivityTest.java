/*
 * Exercises DailyViewActivity for the seed account served by a local BackendServer. setUp signs in
 * and starts the RxJava error recording from StandIn. tearDown resets the Rx plugins, stops the
 * server and fails the test if any error was recorded. Two tests first open DashActivity and wait
 * for its data, which fills the HorizontalCalendarHelper days that the day view steps through; the
 * third empties those days on purpose. Rows are found by their discipline text after a manual
 * measure and layout.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.utils.HorizontalCalendarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.seriesDetail.SkeetSeriesDetailActivity;
import io.reactivex.plugins.RxJavaPlugins;
import standin.backend.BackendServer;

/**
 * The day view of the seed shooter: a session day picked in the dashboard's calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyViewActivityTest {

    private Application app;
    private BackendServer backend;
    private List<Throwable> rxErrors;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
        // List filled by StandIn.recordRxErrors and checked at the end of tearDown.
        rxErrors = StandIn.recordRxErrors();
    }

    @After
    public void tearDown() {
        // Plugins are reset and the server stopped before the assertion, so cleanup still happens
        // when recorded errors fail the test.
        RxJavaPlugins.reset();
        backend.stop();
        assertTrue(rxErrors.toString(), rxErrors.isEmpty());
    }

    /**
     * The day's series are listed under their ranges; a skeet row opens its detail with the
     * series id, and the arrows move to the next session day.
     */
    @Test
    public void listsDaySeriesAndOpensDetail() {
        // The dashboard is opened first, and the wait on the trap card's plates text makes sure
        // its data has loaded before the day view is built.
        DashActivity dash = Robolectric.buildActivity(DashActivity.class).setup().get();
        TextView plates = dash.findViewById(R.id.trapPAFragmentContainer).findViewById(R.id.filterPlates);
        StandIn.waitFor(() -> plates.getText().length() > 0);

        Intent intent = new Intent(app, DailyViewActivity.class).putExtra("EXTRA_DATE_KEY", "2026-12-08");
        DailyViewActivity activity = Robolectric.buildActivity(DailyViewActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.SeriesRecyclerView);
        // two ranges, each a header and a footer: trap 1 and 2 at one, skeet 3 at the other
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 7);
        // A 1080 by 20000 layout is tall enough that each of the seven items gets a child view to
        // inspect.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);

        RecyclerView.ViewHolder skeet = null;
        // Keeps the last row whose discipline text reads skeet, ignoring case; rows without a
        // disciplineTextView are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView discipline = list.getChildAt(i).findViewById(R.id.disciplineTextView);
            if (discipline != null && discipline.getText().toString().equalsIgnoreCase("skeet")) {
                skeet = list.getChildViewHolder(list.getChildAt(i));
            }
        }
        // If no skeet row was found, skeet is still null here and this line throws
        // NullPointerException.
        skeet.itemView.findViewById(R.id.buttonLayout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkeetSeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets series id 3 and the SKEET ordinal as its type.
        assertEquals(3L, detail.getLongExtra("EXTRA_SERIES_KEY", 0));
        assertEquals(SpecialtyType.SKEET.ordinal(), detail.getIntExtra("EXTRA_SERIE_TYPE_KEY", -1));

        // The current date text is captured so the wait below ends once the next session day is
        // shown; that day's list has six items.
        String shown = ((TextView) activity.findViewById(R.id.dateTextView)).getText().toString();
        activity.findViewById(R.id.nextDateContainer).performClick();
        StandIn.waitFor(() -> !shown.equals(((TextView) activity.findViewById(R.id.dateTextView)).getText().toString()));
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    /**
     * A hand-made trap series' row shows as its score the clays hit (9 with the first shot, 11
     * with the second, 5 missed).
     */
    @Test
    public void handMadeSeriesShowsItsHitsAsScore() {
        // The built dashboard is not kept: the test only needs the calendar days it loads, and it
        // waits until the helper knows this day.
        Robolectric.buildActivity(DashActivity.class).setup();
        StandIn.waitFor(() -> HorizontalCalendarHelper.getInstance().getDayByDate("2026-12-10", false) != null);
        Intent intent = new Intent(app, DailyViewActivity.class).putExtra("EXTRA_DATE_KEY", "2026-12-10");
        RecyclerView list = Robolectric.buildActivity(DailyViewActivity.class, intent).setup().get().findViewById(R.id.SeriesRecyclerView);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 6);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);

        String score = null;
        // Keeps the last trap row's score text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView discipline = list.getChildAt(i).findViewById(R.id.disciplineTextView);
            if (discipline != null && discipline.getText().toString().equalsIgnoreCase("trap")) {
                score = ((TextView) list.getChildAt(i).findViewById(R.id.seriesAvgTextView)).getText().toString();
            }
        }
        // 20 is 9 hits with the first shot plus 11 with the second; the 5 missed clays add
        // nothing.
        assertEquals("20", score);
    }

    /**
     * Reopened after a restart, when the calendar holds no days yet, the left arrow leaves the
     * empty day view as it is.
     */
    @Test
    public void prevArrowWithoutKnownDaysStaysPut() {
        // Empties the helper's day list before the activity is built, as after a restart when the
        // dashboard has not loaded yet.
        HorizontalCalendarHelper.getInstance().setDates(new ArrayList<>(), false);
        Intent intent = new Intent(app, DailyViewActivity.class).putExtra("EXTRA_DATE_KEY", "2026-12-08");
        DailyViewActivity activity = Robolectric.buildActivity(DailyViewActivity.class, intent).setup().get();
        activity.findViewById(R.id.prevDateContainer).performClick();
        // Checked straight after the click, with no wait: the list is still empty, so the arrow
        // neither loaded a day nor failed.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.SeriesRecyclerView)).getAdapter().getItemCount());
    }
}
