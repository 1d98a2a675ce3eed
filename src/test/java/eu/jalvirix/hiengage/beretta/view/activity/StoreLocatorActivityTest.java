/*
 * Checks StoreLocatorActivity against a BackendServer started for each test, with the seed shooter
 * signed in. The first test stores the ranges with StoreLocatorUpdater.update and builds the
 * activity. It passes every stored item to onMapRefreshCompleteX and lays the list out by hand so
 * that rows bind. It then checks the second row's name and that its direction button starts an
 * ACTION_VIEW geo intent. The second test grants fine location, resets the GeoLocationManager
 * singleton and delivers a fix right after setup, then checks that the activity is not finishing.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.databinding.StoreLocatorRaw2Binding;
import eu.jalvirix.hiengage.beretta.sensors.GeoLocationManager;
import eu.jalvirix.hiengage.beretta.storelocator.RecyclerViewBindings;
import eu.jalvirix.hiengage.beretta.storelocator.StoreClusterItem2;
import eu.jalvirix.hiengage.beretta.storelocator.StoreLocatorUpdater;
import standin.backend.BackendServer;

/**
 * The range and dealer locator with the ranges the start stored from the stand-in backend. The map
 * does not render under Robolectric, so the list is handed the clusters as the map's renderer does.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorActivityTest {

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
     * Lists the stored ranges and asks a maps app for directions to one.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void listsStoredRangesAndNavigates() {
        // The ranges are stored before the activity is built, and the screen reads them through
        // storeInfoHelper afterwards.
        StoreLocatorUpdater.update(app);
        StoreLocatorActivity activity = Robolectric.buildActivity(StoreLocatorActivity.class).setup().get();
        // Passes every item that getAll builds from storeInfoHelper, in a fresh list, through the
        // entry the map's renderer uses.
        activity.onMapRefreshCompleteX(new ArrayList<>(StoreClusterItem2.getAll(activity.storeInfoHelper, null)));
        RecyclerView list = activity.findViewById(R.id.store_locator_recycler);
        // StandIn.layout measures at exactly 1080 wide and at most 1920 high, then lays out at the
        // measured height; without a layout the list binds no rows and getChildAt returns nothing.
        StandIn.layout(list);
        // Advances the main looper's clock by 50 ms and runs what is due, so posted list updates
        // land before the counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hill Range", ((RecyclerViewBindings<StoreLocatorRaw2Binding>) list.getChildViewHolder(list.getChildAt(1))).binding.storeName.getText().toString());

        list.getChildAt(1).findViewById(R.id.direction).performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The data string is the failure message, so a mismatch shows the whole URI; only the
        // prefix with coordinates and the query start is checked.
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("geo:45.69,9.67?q=Hill"));
    }

    /**
     * A position found while the map is still loading keeps the screen open.
     */
    @Test
    public void locationBeforeMapIsReady() throws ReflectiveOperationException {
        // Granted before the activity is built, so the location request it makes at start is
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Field instance = GeoLocationManager.class.getDeclaredField("instance"); // made anew over this test's application
        instance.setAccessible(true);
        // With the static instance cleared, the first getInstance made by the activity builds a
        // new one.
        instance.set(null, null);
        StoreLocatorActivity activity = Robolectric.buildActivity(StoreLocatorActivity.class).setup().get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.69);
        location.setLongitude(9.67);
        // The shadow LocationManager hands the fix to its registered listeners; the idle that
        // follows runs the work they post on the main looper.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
