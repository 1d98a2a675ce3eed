/*
 * Opens AccountActivity against a local BackendServer. The sign-in runs only after the server's
 * URL is in beretta.baseUrl, so it reaches that server. The test waits for the tags list to fill,
 * then reads the shown name. Next it toggles the import-sessions flag in Session and asks the
 * activity to refresh the drawer item. Finally it selects the diary item and reads which activity
 * was started.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import standin.backend.BackendServer;

/**
 * The account screen with its drawer, signed in to the stand-in backend as the seed shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        // Must follow setProperty: signing in before the URL is set would not reach this test's
        // server.
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Shows the profile with its tag row, hides the import item while the feature is off and
     * opens the journal from the drawer.
     */
    @Test
    public void showsProfileAndDrawerFollowsImportFlag() {
        Session.getInstance(app).setImportSessionsFeatureIsEnabled(false);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        RecyclerView tags = activity.findViewById(R.id.tagsRecyclerView);
        // Profile data arrives asynchronously; the wait ends only once the tags adapter holds at
        // least two items, and the name is read after that.
        StandIn.waitFor(() -> tags.getAdapter().getItemCount() > 1);
        assertEquals("Marco Rossi", ((TextView) activity.findViewById(R.id.nameTextView)).getText().toString());

        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_import_sessions).isVisible());
        // The flag changes after the activity is built, so the test calls
        // updateNavImportSessionVisibility itself to bring the menu item in line.
        Session.getInstance(app).setImportSessionsFeatureIsEnabled(true);
        activity.updateNavImportSessionVisibility();
        assertTrue(menu.findItem(R.id.nav_import_sessions).isVisible());

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_diary));
        // Runs the tasks pending on the main looper, so that an activity start posted there is
        // recorded before getNextStartedActivity reads it.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), next.getComponent().getClassName());
    }
}
