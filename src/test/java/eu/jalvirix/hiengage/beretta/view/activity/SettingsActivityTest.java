package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserSettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetFeaturesStatusResponseModel;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import standin.backend.BackendServer;

/**
 * App settings and GestGare import settings, signed in to the stand-in backend as the seed shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.freshSession(app);
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A switch changed and saved on leaving reaches the server; discarding puts it back.
     */
    @Test
    public void changedSwitchIsSavedOnBackOrRestoredOnExit() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click changes the Session value at once, before anything is saved, as the next
        // assertion shows.
        clickPreference(activity, "PREF_EXPAND_REPETITIONS");
        assertTrue(Session.getInstance(app).isExpandRepetitionsEnabled());
        activity.onBackPressed();
        // The positive button saves, and the activity only finishes after that, so the check waits
        // for isFinishing.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(activity::isFinishing);
        // The settings are fetched back from the server. The untouched trajectory limit comes back
        // too, as the string "2.7", next to the changed flag.
        Map<String, Object> saved = UserSettingsRepo.getInstance(app).getSettingsStatus().blockingGet().response;
        assertEquals(true, saved.get("autoExpandRepetitions"));
        assertEquals("2.7", saved.get("trajectoryTimeLimit"));

        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // This second click turns the switch off again, and the negative button then discards it,
        // so Session goes back to the saved true.
        clickPreference(activity, "PREF_EXPAND_REPETITIONS");
        activity.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(Session.getInstance(app).isExpandRepetitionsEnabled());
    }

    /**
     * Turning session import off clears both import switches; discarding on back puts both back.
     */
    @Test
    public void importSwitchesAreRestoredOnDiscard() {
        // Both flags start on, so the discard can be seen restoring both of them.
        Session.getInstance(app).setImportSessionsFeatureIsEnabled(true);
        Session.getInstance(app).setImportGestGareSessionsIsEnabled(true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(activity, "PREF_IMPORT_SESSIONS_FEATURE_IS_ENABLED");
        // Clearing the flags is not immediate, so the test waits before pressing back.
        StandIn.waitFor(() -> !Session.getInstance(app).getImportSessionsFeatureIsEnabled());
        activity.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(Session.getInstance(app).getImportSessionsFeatureIsEnabled());
        // Only the feature switch was clicked, yet the GestGare flag it cleared must be restored
        // as well.
        assertTrue(Session.getInstance(app).getImportGestGareSessionsIsEnabled());
    }

    /**
     * Turning the GestGare switch on opens its settings; the filled form is sent and stored.
     */
    @Test
    public void gestgareImportIsEnabledFromItsSettings() {
        Session.getInstance(app).setImportSessionsFeatureIsEnabled(true);
        Session.getInstance(app).setImportGestGareSessionsIsEnabled(false);
        // The categories are set in RuntimeStorageManager before GestgareSettings is built, which
        // has them ready for its category spinner.
        RuntimeStorageManager.getInstance().setCategories(Arrays.asList("Prima", "Seconda"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "PREF_IMPORT_GESTGARE_SESSIONS_IS_ENABLED");
        // Clicking this switch starts GestgareSettings instead of only toggling, and the intent is
        // kept to build that screen below.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(GestgareSettings.class.getName(), next.getComponent().getClassName());
        // getNextStartedActivity removed the GestgareSettings intent, so the next started activity
        // is the wizard from the setup assistant button.
        settings.findViewById(R.id.setupAssistantButton).performClick();
        assertEquals(SetupWizardActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        GestgareSettings gestgare = Robolectric.buildActivity(GestgareSettings.class, next).setup().get();
        ((EditText) gestgare.findViewById(R.id.cardEditText)).setText("GG-1234");
        ((EditText) gestgare.findViewById(R.id.nameEditText)).setText("Marco");
        ((EditText) gestgare.findViewById(R.id.surnameEditText)).setText("Rossi");
        ((Spinner) gestgare.findViewById(R.id.categorySpinner)).setSelection(1);
        // The activate button sends the filled form, and the screen finishes after the answer, so
        // the test waits for isFinishing.
        gestgare.findViewById(R.id.activateDeactivateButton).performClick();
        StandIn.waitFor(gestgare::isFinishing);

        assertTrue(Session.getInstance(app).getImportGestGareSessionsIsEnabled());
        // The form chose spinner position 1, and the stored category is "Prima", the first of the
        // two categories set above.
        assertEquals("Prima", Session.getInstance(app).getGestgareCategory());
        // The first feature the server returns is taken as the GestGare one the form sent.
        GetFeaturesStatusResponseModel.Feature sent = UserSettingsRepo.getInstance(app).getFeaturesStatus().blockingGet().response.get(0);
        assertEquals("GG-1234", sent.status.get("card"));
        assertEquals(true, sent.status.get("isEnabled"));
    }

    private static void clickPreference(SettingsActivity activity, String key) {
        // The preference list lives in the fragment that sits in settings_container.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView list = fragment.getListView();
        // The adapter maps the preference key to a row position, so tests name preferences by key
        // rather than by index.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // The list is laid out by hand to 1000 by 4000 pixels after scrolling, so a view holder
        // exists at that position to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        StandIn.waitFor(() -> true);
    }

    private static void clickDialogButton(int which) {
        // The latest dialog is taken as the one opened by the back press just before.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        StandIn.waitFor(() -> true);
    }
}
