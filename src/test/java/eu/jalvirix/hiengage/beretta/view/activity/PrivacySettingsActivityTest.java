/*
 * Covers PrivacySettingsActivity: account switches, per-range rows, the terms link, offline
 * display and the rollback of a failed change. setUp resets the session, starts the BackendServer,
 * keeps its URL and signs in. The first test flips the profiling switch and the first range's
 * marketing switch, then asks the repo until the server reports both as on. The second loads the
 * privacy screen, the policy status and the events screen while online, then stops the server. It
 * expects a new privacy screen and the policy status to still show the earlier answers. The third
 * stops the server before flipping a switch and expects the switch to turn back off.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacySettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.PrivacySettingsResponseModel;
import eu.jalvirix.hiengage.beretta.view.customtabs.WebViewActivity;
import standin.backend.BackendServer;

/**
 * The privacy settings of the seed shooter on the stand-in backend: account and range switches.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest {

    private Application app;
    private BackendServer backend;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.freshSession(app);
        backend = new BackendServer();
        baseUrl = backend.start(0);
        System.setProperty("beretta.baseUrl", baseUrl);
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Shows the account switches and one row per range; flipping a switch reaches the server.
     */
    @Test
    public void switchesShowAndToggleTheServerSettings() {
        PrivacySettingsActivity activity = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        RecyclerView ranges = activity.findViewById(R.id.recycler_tav);
        // Two rows, one per range; the count reaching two also marks that loading finished.
        StandIn.waitFor(() -> ranges.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tavPrivacySettingsCardView).getVisibility());
        Switch profiling = activity.findViewById(R.id.privacy_profiling_switch);
        // Starting state: profiling off, name on. The click below turns profiling on.
        assertFalse(profiling.isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.privacy_name_switch)).isChecked());

        profiling.performClick();
        // Measure and layout first, since findViewHolderForAdapterPosition returns null before a
        // layout pass.
        ranges.measure(0, 0);
        ranges.layout(0, 0, 1000, 1000);
        View firstRange = ranges.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tiro a Volo Lago", ((TextView) firstRange.findViewById(R.id.tav_name)).getText().toString());
        firstRange.findViewById(R.id.tav_privacy_marketing_switch).performClick();

        PrivacySettingsRepo repo = PrivacySettingsRepo.getInstance(app);
        // Checked again and again until both flags read true. Each check is a blocking fetch
        // through the repo.
        StandIn.waitFor(() -> {
            PrivacySettingsResponseModel.Response now = repo.getPrivacySettings().blockingGet().getResponse();
            // Range 0 is the one whose marketing switch was clicked.
            return now.account.privacy_settings.privacy_profiling && now.zones.zone_list.get(0).privacy_settings.privacy_marketing_show_name;
        });

        activity.findViewById(R.id.termsButton).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the prefix up to lang_code= is checked.
        assertTrue(web.getStringExtra(WebViewActivity.EXTRA_URL).startsWith(baseUrl + "ts?lang_code="));
    }

    /**
     * Offline, the screen and the terms status show their own last answers, also after the events
     * list was loaded.
     */
    @Test
    public void offlineShowsTheLastPrivacyAnswerAfterEvents() {
        PrivacySettingsActivity online = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        StandIn.waitFor(() -> ((RecyclerView) online.findViewById(R.id.recycler_tav)).getAdapter().getItemCount() == 2);
        PrivacySettingsRepo repo = PrivacySettingsRepo.getInstance(app);
        // The policy status is fetched once while online, so the offline call later has an earlier
        // answer of its own.
        repo.getPrivacyPolicyStatus().blockingGet();
        // The events screen loads fully between the privacy answers and going offline.
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        StandIn.waitFor(() -> events.findViewById(R.id.recycler1).getVisibility() == View.VISIBLE);
        // From here on, every request to the server fails.
        backend.stop();

        PrivacySettingsActivity offline = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        StandIn.waitFor(() -> ((RecyclerView) offline.findViewById(R.id.recycler_tav)).getAdapter().getItemCount() == 2);
        // The name switch is on, as the server had it, which shows the earlier answer is
        // displayed.
        assertTrue(((Switch) offline.findViewById(R.id.privacy_name_switch)).isChecked());
        assertTrue(repo.getPrivacyPolicyStatus().blockingGet().getResponse().termsAndPrivacyAccepted);
    }

    /**
     * A switch whose change cannot reach the server flips back.
     */
    @Test
    public void switchFlipsBackWhenTheServerIsUnreachable() {
        PrivacySettingsActivity activity = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        StandIn.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler_tav)).getAdapter().getItemCount() == 2);
        // Stopped only after the screen has loaded, so the switch starts from the server's state.
        backend.stop();
        Switch profiling = activity.findViewById(R.id.privacy_profiling_switch);
        profiling.performClick();
        // The switch flips as soon as it is clicked, before the failed request returns.
        assertTrue(profiling.isChecked());
        // It must then fall back to unchecked once the update has failed.
        StandIn.waitFor(() -> !profiling.isChecked());
    }
}
