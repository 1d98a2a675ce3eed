/*
 * Checks that each navigation drawer entry leads to an activity that survives being built. setUp
 * resets the session before starting the BackendServer. The test then signs in, turns off the
 * setup wizard, runs SplashActivity until it starts its next screen, enables the import-sessions
 * feature and switches both location providers on. One GestgareSettings instance supplies the
 * menu. For each item, a fresh GestgareSettings host fires it, the started intent is resolved to
 * its activity class, and that activity is built, given about 300 ms, and must not be destroyed.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import standin.backend.BackendServer;

/**
 * Each item of the drawer menu opens its screen, which starts without a crash, after the start
 * screen has loaded the startup data for the seed shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.freshSession(app);
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void everyMenuItemOpensItsScreen() {
        StandIn.signInWithAccount(app);
        // Set before SplashActivity is built, so the splash's choice of next screen already sees
        // it.
        Session.getInstance(app).setSetupWizardWanted(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A started activity on the splash is the sign its startup loading finished. The intent is
        // only peeked, not taken.
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Set after the splash has finished, so it holds for the drawer and every screen built
        // below.
        Session.getInstance(app).setImportSessionsFeatureIsEnabled(true);
        // a device with location on (Robolectric's map never gets ready)
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // This instance only supplies the list of items; each item later gets its own host.
        Menu menu = ((NavigationView) Robolectric.buildActivity(GestgareSettings.class).setup().get()
                .findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // A new host per item means the intent the item starts is the only one on that host's
            // shadow.
            GestgareSettings host = Robolectric.buildActivity(GestgareSettings.class).setup().get();
            Menu hostMenu = ((NavigationView) host.findViewById(R.id.navigation_view)).getMenu();
            // performIdentifierAction runs the same handling a tap on that item runs; flag 0 asks
            // for no extra behaviour.
            hostMenu.performIdentifierAction(item.getItemId(), 0);
            // With an always-true condition the wait ends at its first check. It is used only for
            // whatever waitFor does before checking.
            StandIn.waitFor(() -> true);
            Intent next = shadowOf(host).getNextStartedActivity();
            // The item's title is the failure message, naming the entry that started nothing.
            assertNotNull(item.getTitle().toString(), next);
            // The class comes from the intent's component, so every item must start an explicit
            // activity. An implicit intent has no component and fails here with a
            // NullPointerException.
            Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            // let the screen's requests to the stand-in answer
            long settled = System.currentTimeMillis() + 300;
            // The wait ends once the wall clock passes the mark set 300 ms earlier.
            StandIn.waitFor(() -> System.currentTimeMillis() > settled);
            // A screen destroyed during its startup fails here, with the item's title as the
            // message.
            assertFalse(item.getTitle().toString(), screen.isDestroyed());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The activity class is loaded by its full name. A name that does not load becomes an
            // AssertionError, so the test fails without needing a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
