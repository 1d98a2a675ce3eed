/*
 * Records a series by hand through the two creation screens, then queries the backend for today's
 * data to check that it was stored. Before any screen is built, the test loads the series
 * configuration and the specialty modes from SeriesRepo into the RuntimeStorageManager singleton.
 * By then setUp has pointed beretta.baseUrl at a BackendServer created for this test and signed
 * in. Step 1's intent is passed to step 2, where one shot is marked, the series is confirmed and
 * saved, and the flow ends on the dashboard.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesCreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.ShootingDay;
import eu.jalvirix.hiengage.beretta.model.data.StatusStat;
import eu.jalvirix.hiengage.beretta.model.data.factory.SpecialtyModeFactory;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.view.activity.DashActivity;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

/**
 * A hand-made series recorded in the two creation steps, which then shows in that day's data.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateSeriesActivityTest {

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
     * Picks range, trap, scheme, platform and training, marks the first target missed, confirms
     * and finds the new series with that miss, and the other 24 as its score, in today's data.
     */
    @Test
    public void createdSeriesShowsInTheDay() {
        SeriesRepo repo = SeriesRepo.getInstance(app);
        RuntimeStorageManager storage = RuntimeStorageManager.getInstance();
        // One holder serves both subscriptions: the modes result or an error from either call
        // fills it. The wait also needs the configuration to be stored, so it only ends once that
        // call has succeeded too.
        AtomicReference<Object> loaded = new AtomicReference<>();
        repo.getSerieConfigurationAsync().subscribe(m -> storage.setSerieConfiguration(m.getConfigurations()), loaded::set);
        repo.getSpecialtyModes(null, null).subscribe(m -> {
            storage.setModesForModeId(SpecialtyModeFactory.createSpecialtyMode(m));
            // The modes are set before generateModesStructures runs, and loaded is filled last, so
            // the wait cannot pass before those structures exist.
            storage.generateModesStructures();
            loaded.set(m);
        }, loaded::set);
        StandIn.waitFor(() -> loaded.get() != null && storage.getSerieConfiguration() != null);

        CreateSeriesActivityStep1 step1 = Robolectric.buildActivity(CreateSeriesActivityStep1.class).setup().get();
        // Each of the five spinners is moved to index 1, in this order: range, specialty, scheme,
        // platform and mode.
        for (int id : new int[]{R.id.tavSpinner, R.id.specialtySpinner, R.id.schemaSpinner, R.id.platformSpinner, R.id.modeSpinner}) {
            ((Spinner) step1.findViewById(id)).setSelection(1);
        }
        StandIn.waitFor(() -> true);
        step1.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(CreateSeriesActivityStep2.class.getName(), next.getComponent().getClassName());

        CreateSeriesActivityStep2 step2 = Robolectric.buildActivity(CreateSeriesActivityStep2.class, next).setup().get();
        // findViewById returns the first status view in the layout, which is taken to be the first
        // target; the long click opens its result dialog.
        step2.findViewById(R.id.status_relativeLayout).performLongClick();
        AlertDialog shot = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) shot.findViewById(R.id.radio2)).setChecked(true);
        // radio2 is the choice that marks the target missed; the wait afterwards lets the dialog
        // close before the fab is pressed.
        shot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> !shot.isShowing());
        step2.findViewById(R.id.fab).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // After confirming, the save brings up another dialog; the wait looks for an AlertDialog
        // other than confirm, since getLatestDialog keeps returning confirm until the new one
        // appears.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative answer in that dialog is expected to start the dashboard, which is checked
        // once an intent has been queued.
        StandIn.waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        assertEquals(DashActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());

        // Locale.US fixes the digits and the format of the day string sent to the query, whatever
        // locale the test runs in.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        AtomicReference<List<ShootingDay>> day = new AtomicReference<>();
        // The query is given null as its first argument and a fresh SeriesFilter for the app, and
        // the list of days is taken from the response.
        repo.getDailyDataWithRepetitions(null, new SeriesFilter(app), today).subscribe(m -> day.set(m.getResponse()), e -> { });
        StandIn.waitFor(() -> day.get() != null);
        assertEquals(1, day.get().size());
        assertEquals(1, day.get().get(0).getShootingDaySerie().size());
        assertEquals("Tiro a Volo Lago", day.get().get(0).getShootingDayZone().getName());
        int missed = 0;
        // If several entries read missed, the last one wins; if none does, missed stays 0 and the
        // check below fails.
        for (StatusStat stat : day.get().get(0).getShootingDaySerie().get(0).getShots_stat()) {
            if ("missed".equals(stat.getStatus())) missed = stat.getCount();
        }
        assertEquals(1, missed);
        // getValidCount returns a boxed number, so intValue is needed before comparing it with 24.
        assertEquals(24, day.get().get(0).getShootingDaySerie().get(0).getTot_stat().getValidCount().intValue());
    }
}
