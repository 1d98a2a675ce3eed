/*
 * Shows stores on a Google map as clustered markers, with a list of the stores the renderer
 * reports. onCreate loads the stores through StoreInfoHelper, sets up the list adapter and
 * requests the map. onMapReady then configures the map, builds the ClusterManager and renderer in
 * initClusters, and fills them with items built for the last known location. The renderer calls
 * back into the activity twice: for the ids of stores inside the visible bounds, and with the
 * items to list, sorted by id. GeoLocationManager listeners are registered in onResume and removed
 * in onPause; they feed setLastLocation, which rebuilds the cluster items once the map is ready
 * and otherwise only caches the location.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.clustering.ClusterManager;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.databinding.ActivityTavLocatorBinding;
import eu.jalvirix.hiengage.beretta.databinding.StoreLocatorRaw2Binding;
import eu.jalvirix.hiengage.beretta.databinding.ViewStoreLocatorInfoWindowBinding;
import eu.jalvirix.hiengage.beretta.model.data.Coords;
import eu.jalvirix.hiengage.beretta.model.data.DaoSession;
import eu.jalvirix.hiengage.beretta.model.local.MyDaoOpenHelper;
import eu.jalvirix.hiengage.beretta.sensors.GeoLocationManager;
import eu.jalvirix.hiengage.beretta.storelocator.CustomStoreMapClusterRenderer;
import eu.jalvirix.hiengage.beretta.storelocator.IdComparator;
import eu.jalvirix.hiengage.beretta.storelocator.MyLocation;
import eu.jalvirix.hiengage.beretta.storelocator.RecyclerViewBindings;
import eu.jalvirix.hiengage.beretta.storelocator.Store;
import eu.jalvirix.hiengage.beretta.storelocator.StoreClusterItem2;
import eu.jalvirix.hiengage.beretta.storelocator.StoreInfoHelper;
import eu.jalvirix.hiengage.beretta.storelocator.StoreRecyclerAdapter;
import eu.jalvirix.hiengage.beretta.utils.Action;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Activity that shows a map with store markers, clustering, custom marker icons and infowindows,
 * together with a list of the stores currently visible.
 */
public class StoreLocatorActivity extends AbstractDrawerActivity {

    private static final String TAG = StoreLocatorActivity.class.getSimpleName();

    Toolbar                                             toolbar;
    TextView                                        toolbarTitle;
    CoordinatorLayout                               coordinatorLayout;
    RelativeLayout                                  settingsParent;

    private GoogleMap                               mMap;
    ClusterManager<StoreClusterItem2>               clusterManager;
    CustomStoreMapClusterRenderer                   storeMapClusterRenderer;
    MyLocation                                      myLocation;

    private LinkedList<Store>                       allStore                 = new LinkedList<>();

    private ActivityTavLocatorBinding               root;

    StoreInfoHelper                                 storeInfoHelper;
    StoreRecyclerAdapter<StoreClusterItem2>         storeRecyclerAdapter;
    GeoLocationManager                              geoLocationManager;
    /**
     * Base zoom for camera moves. A list tap zooms to it directly, while the my-location button
     * uses half of it (10 / 2 = 5), which shows a wider area around the user.
     */
    float                                           ZOOM_SEARCH_LEVEL        = 10;

    /**
     * Runs once the SupportMapFragment has a map. Until then mMap, clusterManager,
     * storeMapClusterRenderer and myLocation are null, so setLastLocation and getStoreInBounds
     * depend on this having run.
     */
    final OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.getUiSettings().setTiltGesturesEnabled(false);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Returning true consumes the click, so the map does not do its own recentering; the
            // camera is moved by launchSearchWithCurrentLocation instead, or a dialog is shown
            // when no location is known.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    try {
                        if (geoLocationManager.getCurrentBestLocation() == null) {
                            new SimpleTitleMessageDialog(StoreLocatorActivity.this, getString(R.string.message_title_information), getString(R.string.no_location)).show();
                        } else {
                            float currentZoomLevel = ZOOM_SEARCH_LEVEL / (float) 2;
                            launchSearchWithCurrentLocation(currentZoomLevel);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return true;
                }
            });

            final Context context = StoreLocatorActivity.this;

            myLocation = new MyLocation(StoreLocatorActivity.this, mMap);
            // Kept hidden until setLastLocation receives a non-null location after the map is
            // ready.
            myLocation.setVisibility(false);

            // Get the current location immediately
            Location currentLocation = getLastLocation();

            // Initiate the clustering system
            initClusters(context);
            // The location may be null when no fix is known yet; the same call is repeated by
            // updateLocationForPoints whenever a new location arrives.
            List<StoreClusterItem2> renderables = StoreClusterItem2.getAll(storeInfoHelper, currentLocation);

            // Clearing before adding keeps the items from being duplicated when this runs again.
            clusterManager.clearItems();
            clusterManager.addItems(renderables);
            clusterManager.cluster();

            // Replaces the camera idle listener that initClusters set to the ClusterManager
            // itself, so each camera stop now just calls cluster().
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    clusterManager.cluster();
                }
            });

            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(final Marker marker) {
                    // The renderer maps a marker back to its store item. Cluster markers give
                    // null, and since getInfoContents also returns null, the map then shows its
                    // default info window.
                    StoreClusterItem2 currentItem = storeMapClusterRenderer.getClusterItem(marker);
                    if (currentItem == null) {
                        return null;
                    }

                    ViewStoreLocatorInfoWindowBinding root = ViewStoreLocatorInfoWindowBinding.inflate(getLayoutInflater());
                    root.setStore(currentItem);
                    root.executePendingBindings();
                    // After 10 ms the camera pans north of the marker, keeping the zoom, so the
                    // tall info window fits on screen. The offset is 30 / 2^zoom degrees of
                    // latitude, so at zoom 10 it is 30 / 1024 ≈ 0.029°, and it halves with each
                    // zoom step.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            float zoom = mMap.getCameraPosition().zoom;
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude + (30.0 / Math.pow(2, zoom)), marker.getPosition().longitude), zoom);
                            mMap.animateCamera(cameraUpdate);
                        }
                    }, 10);

                    return root.getRoot();
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // getInfoWindow handles everything
                    return null;
                }
            });

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    StoreClusterItem2 currentItem = storeMapClusterRenderer.getClusterItem(marker);

                    if (currentItem != null) {
                        // Builds a geo: URI with the marker title as the encoded query, so a maps
                        // app opens at the store. If no app can handle it, startActivity throws
                        // and a snackbar is shown.
                        String uri = "geo:" + marker.getPosition().latitude + "," +
                                marker.getPosition().longitude + "?q=" + Uri.encode(marker.getTitle());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            SnackBarHelper.show(StoreLocatorActivity.this, coordinatorLayout, getString(R.string.service_unavailable));
                        }
                    }
                }
            });

            // Both app-level checks must pass, and then at least one runtime location permission.
            // setMyLocationEnabled is only called when that permission is held.
            if (PermissionHandler.isLocationPermissionEnabled(StoreLocatorActivity.this) && PermissionHandler.isGeoLocationEnabled(StoreLocatorActivity.this)) {
                if ((ActivityCompat.checkSelfPermission(StoreLocatorActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                        (ActivityCompat.checkSelfPermission(StoreLocatorActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    mMap.setMyLocationEnabled(true);
                }
            }
        }
    };

    /**
     * Get notified of better locations
     */

    private final GeoLocationManager.OnBetterLocation onBetterLocationListener = new GeoLocationManager.OnBetterLocation() {
        // Hides the marker first; setLastLocation shows it again for a non-null location, but only
        // once the map is ready.
        @Override
        public void onBetterLocationFound(Location currentLocation) {
            if (myLocation != null) {
                myLocation.setVisibility(false);
            }

            setLastLocation(currentLocation);
        }
    };

    /**
     * Called when a location provider changes state. It rereads the best location, which may now
     * be null, so the marker is hidden while the store items are rebuilt without a position.
     */
    private Action<Boolean> locationAvailabilityChangedListener = new Action<Boolean>() {
        @Override
        public void call(Boolean aBoolean) {
            Location currentLocation = geoLocationManager.getCurrentBestLocation();

            setLastLocation(currentLocation);

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The settings panel is hidden again on every resume.
        settingsParent.setVisibility(View.GONE);
        // Registration here mirrors the removal in onPause, so updates and callbacks run only
        // while the activity is in the foreground.
        geoLocationManager.requestUpdates();
        geoLocationManager.addOnBetterLocationListener(onBetterLocationListener);
        geoLocationManager.addOnProviderStateUpdateListener(locationAvailabilityChangedListener);
    }

    @Override
    protected void onPause() {
        geoLocationManager.removeOnBetterLocationListener(onBetterLocationListener);
        geoLocationManager.removeOnProviderStateUpdateListener(locationAvailabilityChangedListener);
        geoLocationManager.removeUpdates();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Automatically triggered by Android Framework, make sure @super is invoked as first instruction in
     * your overriding method
     *
     * @param savedInstanceState contains the state saved during the shutdown of the Activity. If this was
     *                           the first time the Activity was launched, then it is empty
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The binding's storeLocatorRecycler is used below; the other views are found by id in
        // findViewsByIds.
        root = DataBindingUtil.setContentView(this, R.layout.activity_tav_locator);

        findViewsByIds();


        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TAV_LOCATOR);
        toolbarTitle.setText(getString(R.string.tav_locator));
        this.geoLocationManager = GeoLocationManager.getInstance(this);

        DaoSession daoSession = MyDaoOpenHelper.getInstance(this).getSession();
        // "Dfl" is passed to the helper unchanged, together with the current language string.
        storeInfoHelper = new StoreInfoHelper(daoSession, LanguageUtils.getLanguageString(), "Dfl");
        allStore.addAll(storeInfoHelper.getAllStores());

        // Click listeners are attached on every bind, because view holders are recycled and each
        // one must act on the item it currently shows.
        storeRecyclerAdapter = new StoreRecyclerAdapter<StoreClusterItem2>() {
            @Override
            public void onBindViewHolder(final RecyclerViewBindings<StoreLocatorRaw2Binding> rv, StoreLocatorRaw2Binding binding, final int position) {
                super.onBindViewHolder(rv, binding, position);

                binding.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time, not taken from the bind-time
                        // parameter, so the click follows the item after the list has been
                        // updated.
                        int position = rv.getAdapterPosition();
                        StoreClusterItem2 clusterItem2 = getItem(position);

                        Coords coords = new Coords(clusterItem2.getLocation().getLatitude(), clusterItem2.getLocation().getLongitude());
                        // Centers the map on the tapped store at ZOOM_SEARCH_LEVEL.
                        onSearchedCoordinates(coords);
                    }
                });

                binding.getRoot().findViewById(R.id.direction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = rv.getAdapterPosition();
                        StoreClusterItem2 clusterItem2 = getItem(position);
                        // Same geo: intent as the info window click, but built from the list
                        // item's location and title.
                        String uri = "geo:" + clusterItem2.getLocation().getLatitude() + "," +
                                clusterItem2.getLocation().getLongitude() + "?q=" + Uri.encode(clusterItem2.getTitle());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            SnackBarHelper.show(StoreLocatorActivity.this, coordinatorLayout, getString(R.string.service_unavailable));
                        }
                    }
                });
            }
        };

        root.storeLocatorRecycler.setAdapter(storeRecyclerAdapter);
        root.storeLocatorRecycler.addItemDecoration(new RecyclerViewDivider(this));

        setSupportActionBar(toolbar);

        // Load the map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map setup continues asynchronously in onMapReadyCallback.
        mapFragment.getMapAsync(onMapReadyCallback);

        // The geo-location rationale is only checked when the location permission check returns
        // true.
        if (PermissionHandler.rationaleLocationChecker(this, getString(R.string.message_title_information), getString(R.string.location_rationale))) {
            PermissionHandler.rationaleGeoLocationChecker(this, getString(R.string.message_title_information), getString(R.string.geolocation_rationale));
        }
    }


    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        settingsParent = (RelativeLayout) findViewById(R.id.settingsParent);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
    }

    /**
     * Gives the renderer, through getInboundStoreIds, the ids of the stores inside the current
     * view. A HashSet makes the membership tests fast and drops duplicate ids.
     */
    Set<Long> getStoreInboundIds() {
        HashSet<Long> storeIds = new HashSet<>();
        List<Store> stores = getStoreInBounds();
        for (Store store : stores) {
            storeIds.add(store.getId());
        }
        return storeIds;
    }

    /**
     * Method that gets the list of the stores within the visible region of the screen
     *
     * @return a list (potentially empty!) of stores
     */
    List<Store> getStoreInBounds() {
        // Needs mMap, so this is only valid after onMapReady. The bounds are passed as south,
        // north, west, east to the helper's query.
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        List<Store> list = storeInfoHelper.getStoresInBound(bounds.southwest.latitude, bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.longitude);

        return list;
    }

    /**
     * This method triggers when the last Cluster Item gets Rendered
     *
     * @param clusters The an Array containing all clusters available
     */
    void onMapRefreshCompleteX(ArrayList<StoreClusterItem2> clusters) {
        // Sorts a copy, so the renderer's own list keeps its order, and passes it sorted by
        // IdComparator to the adapter.
        List<StoreClusterItem2> tmpList = new ArrayList<>(clusters);

        if (!tmpList.isEmpty()) {
            Collections.sort(tmpList, new IdComparator());
        }

        storeRecyclerAdapter.update(tmpList);

    }

    void initClusters(Context context) {
        // The cluster manager gets its own MarkerManager on the same map.
        clusterManager = new ClusterManager<>(context, mMap, new MarkerManager(mMap));
        // onMapReady later replaces this camera idle listener with one that calls cluster().
        mMap.setOnCameraIdleListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager);

        // The anonymous subclass connects the renderer to the activity: refresh results go to the
        // list, and the in-bounds query runs on the current map view.
        storeMapClusterRenderer = new CustomStoreMapClusterRenderer(context, mMap, clusterManager) {
            @Override
            public void onMapRefreshComplete(ArrayList<StoreClusterItem2> clusters) {
                onMapRefreshCompleteX(clusters);
            }

            @Override
            public Set<Long> getInboundStoreIds() {
                return getStoreInboundIds();
            }
        };

        clusterManager.setRenderer(storeMapClusterRenderer);
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<StoreClusterItem2>() {
            @Override
            public boolean onClusterItemClick(StoreClusterItem2 item) {
                // Returning false keeps the default marker click handling, which opens the info
                // window built by the adapter above.
                return false;
            }
        });
    }

    /**
     * Moves the camera to the given coordinates at the search zoom level
     */
    private void onSearchedCoordinates(final Coords coords) {

        // Posted to the UI thread so the map camera is only changed on the main thread, whatever
        // thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LatLng updatedPosition = new LatLng(coords.getLatitude(), coords.getLongitude());

                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(updatedPosition, ZOOM_SEARCH_LEVEL));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only REQUEST_LOCATION gets extra handling here; every result is still passed to super
        // first.
        switch (requestCode) {
            // Only REQUEST_LOCATION is handled; other results are passed to super and otherwise
            // ignored.
            case PermissionHandler.REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the location permission is granted, the geo-location rationale is
                    // checked next. The my-location layer and updates start only if that check
                    // returns true and a runtime location permission is held.
                    boolean showRationale = PermissionHandler.rationaleGeoLocationChecker(this, getString(R.string.message_title_information), getString(R.string.geolocation_rationale));
                    if (showRationale && ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                            (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
                        // The map may not be ready yet. In that case onMapReady enables the
                        // my-location layer itself when it runs.
                        if (mMap != null) {
                            mMap.setMyLocationEnabled(true);
                        }
                        geoLocationManager.requestUpdates();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every cluster item for the new location and re-clusters, the same sequence as in
     * onMapReady.
     */
    void updateLocationForPoints(Location currentLocation) {

        List<StoreClusterItem2> renderables = StoreClusterItem2.getAll(storeInfoHelper, currentLocation);

        clusterManager.clearItems();
        clusterManager.addItems(renderables);
        clusterManager.cluster();

    }


    /**
     * Location shared between the listeners, onMapReady and the my-location search. It is written
     * by setLastLocation and filled lazily by getLastLocation.
     */
    Location lastLocation = null;

    /**
     * Before onMapReady, clusterManager and myLocation are null, so a location that arrives early
     * is only cached. onMapReady picks it up through getLastLocation, so an early update is still
     * used.
     */
    private void setLastLocation(Location location) {
        if (clusterManager == null || myLocation == null) {
            this.lastLocation = location;
            return;
        }
        updateLocationForPoints(location);
        this.lastLocation = location;

        myLocation.updatePos(location);
        // The position is updated both before and after the visibility change; a null location
        // hides the marker.
        myLocation.setVisibility(location != null);
        myLocation.updatePos(location);
    }

    /**
     * Falls back to the manager's best location only when nothing is cached, and caches that
     * result. It can still return null.
     */
    private Location getLastLocation() {
        if (lastLocation == null)
            lastLocation = geoLocationManager.getCurrentBestLocation();

        return lastLocation;
    }

    /**
     * Converts a location to LatLng and passes null through as null.
     */
    LatLng wrap(Location location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }


    /**
     * Does nothing when there is no manager or no current location. The address and country from
     * geocoding are not used: on success the camera moves to getLastLocation at the given zoom,
     * and on error the camera does not move.
     */
    private void launchSearchWithCurrentLocation(final float zoomLevel) {
        if (this.geoLocationManager != null) {
            Location currentLocation = geoLocationManager.getCurrentBestLocation();
            if (currentLocation != null) {
                geoLocationManager.requestGeocoding(currentLocation.getLatitude(), currentLocation.getLongitude(), new GeoLocationManager.OnGeocodingListener() {
                    @Override
                    public void onGeocodingComplete(String address, String country) {

                        // The geocoding callback may not arrive on the main thread, so the camera
                        // update is posted to the UI thread. Any exception from the update is
                        // caught and printed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CameraUpdate updatedLocation = CameraUpdateFactory.newLatLngZoom(wrap(getLastLocation()), zoomLevel);
                                    mMap.animateCamera(updatedLocation);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onGeocodingError() {

                    }
                });
            }
        }
    }
}
