/*
 * Exercises EventsActivity against the BackendServer, signed in during setUp. The first test lays
 * out the month list and opens the first month. It stars that month's first event, reads the
 * events again through EventsRepo to see the favourite flag, and follows the event row to
 * EventWebActivity, whose web view must load the event's page. The second test holds back the
 * background work scheduled during setup in a list. It pauses and stops the screen, runs that work
 * while the screen is stopped, then resumes and expects the months to appear.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EventsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EventsResponseModel;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.backend.BackendServer;

/**
 * The events calendar, signed in to the stand-in backend as the seed shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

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
     * Lists the seed events by month, stars one (the next load shows it starred) and opens its page.
     */
    @Test
    public void listsEventsStarsOneAndOpensItsPage() {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        RecyclerView months = activity.findViewById(R.id.recycler1);
        // The month list becoming visible is the signal that the events arrived.
        StandIn.waitFor(() -> months.getVisibility() == View.VISIBLE);
        // Children exist only after a layout pass; before it, getChildAt(0) returns null.
        StandIn.layout(months);
        // There are two months in all; the first child holds the event that is checked and starred
        // below.
        assertEquals(2, months.getAdapter().getItemCount());
        View december = months.getChildAt(0);
        // The title is clicked before the month's inner list is laid out and read.
        december.findViewById(R.id.titleContainer).performClick();
        RecyclerView events = december.findViewById(R.id.recycler2);
        StandIn.layout(events);
        View row = events.getChildAt(0);
        assertEquals("Winter Trap Cup", ((TextView) row.findViewById(R.id.name)).getText().toString());

        row.findViewById(R.id.star).performClick();
        // The refresh indicator stopping is taken as the end of the star request.
        StandIn.waitFor(() -> !activity.swipeRefreshLayout.isRefreshing());
        // Read on the test thread with blockingGet. Events are keyed by a month string, and index
        // 0 under the December key is the row that was starred.
        EventsResponseModel reload = EventsRepo.getInstance(app).getEvents().blockingGet();
        assertTrue(reload.response.events.get("12-2026").get(0).favourite);

        row.findViewById(R.id.eventContainer).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventWebActivity.class.getName(), page.getComponent().getClassName());
        EventWebActivity web = Robolectric.buildActivity(EventWebActivity.class, page).setup().get();
        // getLastLoadedUrl gives what the web view last loaded. Its ending carries the event id
        // 501 and the page path.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("event/501/appWebPage/event"));
    }

    /**
     * Leaving the screen while the events still load and coming back shows them.
     */
    @Test
    public void eventsShowAfterPauseDuringLoad() {
        List<Runnable> loading = new ArrayList<>();
        // Every new-thread scheduler becomes an executor that only adds tasks to the list. Work
        // scheduled on Schedulers.newThread() during setup therefore sits there unrun.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.from(loading::add));
        ActivityController<EventsActivity> controller = Robolectric.buildActivity(EventsActivity.class).setup();
        // The screen is paused and stopped while its load is still pending.
        controller.pause().stop();
        // The handler is cleared before the held tasks run, so any later scheduling uses real new
        // threads again.
        RxJavaPlugins.setNewThreadSchedulerHandler(null);
        // The held tasks run on the test thread while the activity is stopped, so their results
        // reach a stopped screen.
        loading.forEach(Runnable::run);
        // After resume the test expects the two months to show, whether they were delivered
        // earlier or loaded again.
        controller.start().resume();
        RecyclerView months = controller.get().findViewById(R.id.recycler1);
        StandIn.waitFor(() -> months.getVisibility() == View.VISIBLE);
        assertEquals(2, months.getAdapter().getItemCount());
    }
}
