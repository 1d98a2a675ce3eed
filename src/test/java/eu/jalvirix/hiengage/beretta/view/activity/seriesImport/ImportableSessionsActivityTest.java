/*
 * Runs the import screen against a local BackendServer that each test starts and stops itself. The
 * first test loads the range list, picks one range by name, searches, and taps the first visible
 * import button in the heats list. Once that button is hidden, it asks SeriesRepo for the
 * shooter's day to check that the series landed there. The second test stops the server before the
 * activity exists, so nothing loads before the search tap.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesImport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.DailyResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.sdlite.ImportableSeriesFieldsResponseModel;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

/**
 * Import of sessions recorded by range devices, signed in to the stand-in backend as the seed
 * shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportableSessionsActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        // Port 0 lets the server take a free port. Its returned base URL goes into the system
        // property before sign-in and before any activity is built.
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        // Each test builds its own server, so no state carries from one test to the next.
        backend.stop();
    }

    /**
     * Finds the heats of a range and field and imports one series: the shooter's day then holds it.
     */
    @Test
    public void importsADeviceSessionAsASeries() {
        ImportableSessionsActivity activity = Robolectric.buildActivity(ImportableSessionsActivity.class).setup().get();
        Spinner ranges = activity.findViewById(R.id.tavSpinner);
        // The range list fills asynchronously, so the test polls until exactly two ranges are
        // there. The loop below selects a range by its name; if no name matches, the spinner keeps
        // its default selection.
        StandIn.waitFor(() -> ranges.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            if ("Tiro a Volo Lago".equals(((ImportableSeriesFieldsResponseModel.Response.TavResponseModel) ranges.getAdapter().getItem(i)).tav_name))
                ranges.setSelection(i);
        }
        // Draining the main looper lets the spinner's selection take effect before the search is
        // clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.search_button).performClick();
        RecyclerView heats = activity.findViewById(R.id.recyclerSeries);
        StandIn.waitFor(() -> heats.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no child rows until it is laid out, so getChildCount would be 0
        // without this step.
        StandIn.layout(heats);
        View importButton = null;
        // Rows whose import button is not visible are skipped, and the loop stops at the first
        // visible one.
        for (int i = 0; i < heats.getChildCount() && importButton == null; i++) {
            View button = heats.getChildAt(i).findViewById(R.id.import_btn);
            if (button != null && button.getVisibility() == View.VISIBLE) importButton = button;
        }
        importButton.performClick();
        // The lambda below can only capture an effectively final variable, and importButton is
        // reassigned in the loop, so a copy is taken.
        View imported = importButton;
        // The button turning invisible is the sign that the import request has finished.
        StandIn.waitFor(() -> imported.getVisibility() == View.INVISIBLE);

        // The day is read straight from the repository, and blockingGet waits for its reactive
        // result.
        DailyResponseModel day = SeriesRepo.getInstance(app).getDailyDataWithRepetitions(null, new SeriesFilter(app), "2026-12-13").blockingGet();
        assertEquals(1, day.getResponse().size());
        assertTrue(day.getResponse().get(0).getShootingDaySerie().size() > 0);
    }

    /**
     * Offline the ranges never load; a search then leaves the search form in place.
     */
    @Test
    public void searchWithoutRangesKeepsTheForm() {
        // With the server down before the activity is built, the range request fails and the
        // spinner stays empty.
        backend.stop();
        ImportableSessionsActivity activity = Robolectric.buildActivity(ImportableSessionsActivity.class).setup().get();
        activity.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        // The header still showing means the search form was not swapped for a results view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
    }
}
