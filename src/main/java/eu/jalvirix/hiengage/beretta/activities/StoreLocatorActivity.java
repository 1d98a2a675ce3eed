/*
 * Shows stores on a map with marker clustering, next to a list of stores, and lets the user jump
 * to a store or open directions to it. onCreate loads the stores, sets up the list adapter and
 * asks for the map asynchronously. onMapReady then configures the map and builds the cluster items
 * from the last known location. Location callbacks, registered in onResume and removed in onPause,
 * go through setLastLocation, which rebuilds the items once the map is ready. The renderer
 * subclass reports rendered items back through onMapRefreshCompleteX, which sorts them and pushes
 * them into the list. mMap, clusterManager and myLocation stay null until onMapReady runs, so code
 * that needs them must run after it.
 */
package eu.jalvirix.hiengage.beretta.activities;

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
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterManager;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.databinding.ActivityTavLocatorBinding;
import eu.jalvirix.hiengage.beretta.databinding.StoreLocatorRaw2Binding;
import eu.jalvirix.hiengage.beretta.databinding.ViewStoreLocatorInfoWindowBinding;
import eu.jalvirix.hiengage.beretta.models.Coords;
import eu.jalvirix.hiengage.beretta.models.DaoSession;
import eu.jalvirix.hiengage.beretta.sensors.GeoLocationManager;
import eu.jalvirix.hiengage.beretta.storage.MyDaoOpenHelper;
import eu.jalvirix.hiengage.beretta.storelocator.CustomStoreMapClusterRenderer;
import eu.jalvirix.hiengage.beretta.storelocator.IdComparator;
import eu.jalvirix.hiengage.beretta.storelocator.MyLocation;
import eu.jalvirix.hiengage.beretta.storelocator.RecyclerViewBindings;
import eu.jalvirix.hiengage.beretta.storelocator.Store;
import eu.jalvirix.hiengage.beretta.storelocator.StoreClusterItem2;
import eu.jalvirix.hiengage.beretta.storelocator.StoreInfoHelper;
import eu.jalvirix.hiengage.beretta.storelocator.StoreRecyclerAdapter;
import eu.jalvirix.hiengage.beretta.ui.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.utils.Action;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StoreLocatorActivity extends AbstractDrawerActivity {

    private static final String TAG = "StoreLocatorActivity";
    CoordinatorLayout coordinatorLayout;

    Toolbar toolbar;

    RelativeLayout settingsParent;

    TextView toolbarTitle;

    GeoLocationManager geoLocationManager;

    StoreInfoHelper storeInfoHelper;
    ClusterManager<StoreClusterItem2> clusterManager;
    CustomStoreMapClusterRenderer storeMapClusterRenderer;
    /**
     * Filled once in onCreate with every store from storeInfoHelper.
     */
    private LinkedList<Store> allStore = new LinkedList<>();
    MyLocation myLocation;
    /**
     * Null until onMapReady, so methods that use it without a check assume the map is already
     * available.
     */
    private GoogleMap mMap;
    private ActivityTavLocatorBinding root;
    StoreRecyclerAdapter<StoreClusterItem2> storeRecyclerAdapter;
    /**
     * Tapping a list row animates to this zoom; the my-location button uses half of it, so with 10
     * that is 5.
     */
    float ZOOM_SEARCH_LEVEL = 10; //Level for the map zoom

    @Override
    protected void onResume() {
        // Registration here is undone in onPause in reverse order, so updates only run while the
        // screen is in the foreground.
        super.onResume();
        // The settings area is hidden every time the screen resumes.
        settingsParent.setVisibility(View.GONE);
        geoLocationManager.requestUpdates();
        geoLocationManager.addOnBetterLocationListener(onBetterLocationListener);
        geoLocationManager.addOnProviderStateUpdateListener(locationAvailabilityChangedListener);

    }

    @Override
    protected void onPause() {
        // The listeners are removed before updates stop, and all of it happens before
        // super.onPause.
        geoLocationManager.removeOnBetterLocationListener(onBetterLocationListener);
        geoLocationManager.removeOnProviderStateUpdateListener(locationAvailabilityChangedListener);
        geoLocationManager.removeUpdates();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The binding is kept in root for the recycler view, while findViewsByIds picks up the
        // toolbar and layout views directly.
        root = DataBindingUtil.setContentView(this, R.layout.activity_tav_locator);
        findViewsByIds();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TAV_LOCATOR);

        toolbarTitle.setText(getString(R.string.tav_locator));
        geoLocationManager = GeoLocationManager.getInstance(this);

        DaoSession daoSession = MyDaoOpenHelper.getInstance(this).getSession();
        // The helper gets the DAO session, the current language string and the literal "Dfl"; it
        // is the single source for store lists and bounds queries in this class.
        storeInfoHelper = new StoreInfoHelper(daoSession, LanguageUtils.getLanguageString(), "Dfl");
        allStore.addAll(storeInfoHelper.getAllStores());

        // Anonymous subclass so each bound row gets its click handlers from the activity.
        storeRecyclerAdapter = new StoreRecyclerAdapter<StoreClusterItem2>(){
            @Override
            public void onBindViewHolder(RecyclerViewBindings<StoreLocatorRaw2Binding> rv, StoreLocatorRaw2Binding b, int position) {
                super.onBindViewHolder(rv, b, position);

                b.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position is read at click time rather than from the bound
                        // position, so the tapped item still matches after the list has been
                        // updated.
                        StoreClusterItem2 store = getItem(rv.getAdapterPosition());
                        // A row tap only moves the camera to the store through
                        // onSearchedCoordinates, at ZOOM_SEARCH_LEVEL.
                        Coords coords = new Coords(store.getLocation().getLatitude(),store.getLocation().getLongitude());
                        onSearchedCoordinates(coords);
                    }
                });

                b.getRoot().findViewById(R.id.direction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        StoreClusterItem2 store = getItem(rv.getAdapterPosition());
                        // Builds a geo URI such as geo:45.5,9.2?q=<encoded title>, which any
                        // installed maps app can handle.
                        Uri gmmIntentUri = Uri.parse("geo:" + store.getLocation().getLatitude() +"," + store.getLocation().getLongitude() + "?q=" + Uri.encode((store.getTitle())));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // With no app able to handle ACTION_VIEW, startActivity throws, and the
                        // user gets a snackbar instead.
                        try {
                            startActivity(mapIntent);
                        }catch (Exception e){
                            MessageUtils.showSnackBar(StoreLocatorActivity.this, coordinatorLayout, getString(R.string.service_unavailable), 0);
                        }
                    }
                });

            }
        };

        root.storeLocatorRecycler.setAdapter(storeRecyclerAdapter);
        root.storeLocatorRecycler.addItemDecoration(new RecyclerViewDivider(this));

        setSupportActionBar(toolbar);

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReadyCallback, which is where mMap and the cluster
        // manager get set.
        mapFragment.getMapAsync(onMapReadyCallback);

        // The geolocation rationale check runs only when the location check returns true.
        boolean shouldSleep = PermissionHandler.rationaleLocationChecker(this, getString(R.string.message_title_information), getString(R.string.location_rationale));
        if(shouldSleep) {
            PermissionHandler.rationaleGeoLocationChecker(this, getString(R.string.message_title_information), getString(R.string.geolocation_rationale));
        }

    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbar = findViewById(R.id.toolbar);
        settingsParent = findViewById(R.id.settingsParent);
        toolbarTitle = findViewById(R.id.toolbarTitle);
    }


    /**
     * Held in a field so it can be handed to getMapAsync in onCreate.
     */
    final OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        /**
         * Configures the map once available: UI settings, store clusters,
         * info windows and the my-location layer.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {

            mMap = googleMap;

            UiSettings uiSettings = mMap.getUiSettings();

            // Rotation, tilt, compass, map toolbar and zoom buttons are turned off; only the
            // my-location button stays.
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(true);

            mMap.setOnMyLocationButtonClickListener( new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    try {
                        // With no fix yet the user sees a dialog; otherwise the camera moves to
                        // the current location at ZOOM_SEARCH_LEVEL/2.
                        Location location = geoLocationManager.getCurrentBestLocation();
                        if(location == null) {
                            MessageUtils.createSimpleDialog(StoreLocatorActivity.this, getString(R.string.message_title_information), getString(R.string.no_location)).show();
                        }else{
                            launchSearchWithCurrentLocation(ZOOM_SEARCH_LEVEL/2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // Created after mMap is set; once myLocation is non-null, setLastLocation stops only
            // storing the location and also rebuilds items.
            myLocation = new MyLocation(StoreLocatorActivity.this, mMap);
            myLocation.setVisibility(false);

            // Read before the cluster items are built, so they can be computed relative to the
            // best location known so far, which may be null.
            Location lastLocation = getLastLocation();

            // Needs mMap to be set already, because the ClusterManager and renderer are built on
            // it.
            initClusters(StoreLocatorActivity.this);

            List<StoreClusterItem2> cl = StoreClusterItem2.getAll(storeInfoHelper, lastLocation);

            // Existing items are cleared first, so adding again does not leave duplicates.
            clusterManager.clearItems();
            clusterManager.addItems(cl);
            clusterManager.cluster();

            // This replaces the clusterManager set as camera-idle listener in initClusters, so
            // after the camera settles only a re-cluster runs.
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    clusterManager.cluster();
                }
            });

            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    // Markers that belong to no single store item, such as cluster markers, give
                    // null here and so get the map's default info window.
                    StoreClusterItem2 store = storeMapClusterRenderer.getClusterItem(marker);
                    if (store == null) return null;
                    ViewStoreLocatorInfoWindowBinding infoViewFactory = ViewStoreLocatorInfoWindowBinding.inflate(getLayoutInflater());
                    infoViewFactory.setStore(store);
                    infoViewFactory.executePendingBindings();
                    // Shift the camera so the opened info window is fully visible
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            float zoom = mMap.getCameraPosition().zoom;
                            double lng = marker.getPosition().longitude;
                            // The camera target is raised by 30/2^zoom degrees of latitude, which
                            // stays roughly constant on screen: at zoom 10 that is 30/1024 ≈
                            // 0.029°, and at zoom 5 it is 0.9375°.
                            double lat = marker.getPosition().latitude+(30/Math.pow(2,zoom));
                            LatLng newPos = new LatLng(lat, lng);
                            CameraUpdate newCameraPosition = CameraUpdateFactory.newLatLngZoom(newPos, zoom);
                            mMap.animateCamera(newCameraPosition);
                        }
                    }, 10);

                    return infoViewFactory.getRoot();
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Never reached for store markers, because getInfoWindow already returns the
                    // whole window.
                    return null;
                }
            });

            mMap.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    StoreClusterItem2 store = storeMapClusterRenderer.getClusterItem(marker);
                    if (store == null) return;

                    // Uses the marker's own position and title, not the store item's, for the geo
                    // URI.
                    Uri gmmIntentUri = Uri.parse("geo:" + marker.getPosition().latitude +"," + marker.getPosition().longitude + "?q=" + Uri.encode((marker.getTitle())));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    try{
                        startActivity(mapIntent);
                    }catch (Exception e){
                        MessageUtils.showSnackBar(StoreLocatorActivity.this, coordinatorLayout, getString(R.string.service_unavailable), 0);
                    }
                }
            });

            if (PermissionHandler.isLocationPermissionEnabled(StoreLocatorActivity.this) && PermissionHandler.isGeoLocationEnabled(StoreLocatorActivity.this)) {
                // setMyLocationEnabled needs a runtime location permission, so the layer stays off
                // when neither fine nor coarse location is granted.
                if (ActivityCompat.checkSelfPermission(StoreLocatorActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(StoreLocatorActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
            }
        }
    };

    private final GeoLocationManager.OnBetterLocation onBetterLocationListener = new GeoLocationManager.OnBetterLocation() {
        @Override
        public void onBetterLocationFound(Location location) {
            // The marker is hidden first; setLastLocation shows it again only if the location is
            // non-null and the map is ready.
            if (myLocation != null) myLocation.setVisibility(false);

            setLastLocation(location);
        }
    };

    private Action<Boolean> locationAvailabilityChangedListener = new Action<Boolean>() {

        @Override
        public void call(Boolean available) {
            Location bestLocation = geoLocationManager.getCurrentBestLocation();
            setLastLocation(bestLocation);
        }
    };

    /**
     * Cache of the last location handed over by the callbacks, or filled lazily by
     * getLastLocation.
     */
    Location lastLocation = null;

    Set<Long> getStoreInboundIds() {
        // A set, so a store that comes back twice from the bounds query yields one id; the
        // renderer reads it through getInboundStoreIds.
        Set<Long> r = new HashSet<>();
        List<Store> list = getStoreInBounds();
        for (Store x : list) {
            r.add(x.getId());
        }
        return r;
    }

    List<Store> getStoreInBounds() {
        // Only valid after onMapReady; the visible region's corners give the latitude and
        // longitude range for the store query.
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        return storeInfoHelper.getStoresInBound(bounds.southwest.latitude, bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.longitude);
    }

    void initClusters(Context context) {
        // A fresh ClusterManager replaces any earlier one, and its MarkerManager wraps the same
        // map.
        clusterManager = new ClusterManager<>(context, mMap, new MarkerManager(mMap));
        mMap.setOnCameraIdleListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager);

        storeMapClusterRenderer = new CustomStoreMapClusterRenderer(context, mMap, clusterManager) {
            @Override
            public void onMapRefreshComplete(ArrayList<StoreClusterItem2> stores) {
                onMapRefreshCompleteX(stores);
            }

            @Override
            public Set<Long> getInboundStoreIds() {
                return getStoreInboundIds();
            }
        };
        clusterManager.setRenderer(storeMapClusterRenderer);
        // Returning false lets the default marker handling run, so a tapped store still centers
        // and opens its info window.
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<StoreClusterItem2>() {
            @Override
            public boolean onClusterItemClick(StoreClusterItem2 storeClusterItem2) {
                return false;
            }
        });
    }

    void onMapRefreshCompleteX(ArrayList<StoreClusterItem2> stores) {
        // Copied so sorting does not reorder the list the renderer passed in; an empty result
        // skips sorting and clears the adapter.
        List<StoreClusterItem2> toDisplay = new ArrayList<>(stores);

        if (!toDisplay.isEmpty()) {
            Collections.sort(toDisplay, new IdComparator());
        }

        storeRecyclerAdapter.update(toDisplay);
    }

    private void onSearchedCoordinates(Coords coords) {
        // Posted to the UI thread because the camera must be moved there; any exception is printed
        // rather than thrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    LatLng target = new LatLng(coords.getLatitude(), coords.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, ZOOM_SEARCH_LEVEL));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // REQUEST_LOCATION is the only one handled. Other codes fall through to the superclass
            // only.
            case PermissionHandler.REQUEST_LOCATION: {
                // grantResults is empty when the request was cancelled, which is treated as not
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {    //permission granted
                    // Location layer and updates are turned on only when the geolocation check
                    // returns true.
                    if (PermissionHandler.rationaleGeoLocationChecker(this, getString(R.string.message_title_information), getString(R.string.geolocation_rationale))) {   //geolocation service check
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // The map may not be ready yet; in that case onMapReady enables the layer
                        // itself later.
                        if (mMap != null) mMap.setMyLocationEnabled(true);
                        geoLocationManager.requestUpdates();
                    }
                }
                break;
            }
        }
    }

    void updateLocationForPoints(Location location) {
        // Items are rebuilt from scratch for the given location, which may be null, and then
        // re-clustered.
        List<StoreClusterItem2> cl = StoreClusterItem2.getAll(storeInfoHelper, location);
        clusterManager.clearItems();
        clusterManager.addItems(cl);
        clusterManager.cluster();
    }

    /**
     * Rebuilds the store items for the new location before storing it, or only stores it while the
     * map is not ready. A null location is passed through, and the my-location marker is hidden in
     * that case.
     */
    private void setLastLocation(Location location) {
        // Before onMapReady the value is only stored; getLastLocation then hands it to the first
        // item build.
        if (myLocation == null || clusterManager == null) {
            this.lastLocation = location;
            return;
        }
        updateLocationForPoints(location);
        this.lastLocation = location;
        // The marker position is updated before its visibility is set from whether the location is
        // non-null.
        this.myLocation.updatePos(location);
        this.myLocation.setVisibility(location!=null);
        this.myLocation.updatePos(location);
    }

    private Location getLastLocation() {
        // A null cache falls back to the manager's current best location, which can still be null.
        if (lastLocation == null) {
            lastLocation = geoLocationManager.getCurrentBestLocation();
        }
        return lastLocation;
    }


    LatLng wrap (Location location) {
        // Null-safe conversion from an Android Location to a map LatLng.
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    private void launchSearchWithCurrentLocation(float zoomLevel) {
        if(geoLocationManager != null){
            Location currentLocation = geoLocationManager.getCurrentBestLocation();
            if(currentLocation != null){
                // The street name and number returned by geocoding are ignored; the callback only
                // triggers the camera move.
                geoLocationManager.requestGeocoding(currentLocation.getLatitude(), currentLocation.getLongitude(),  new GeoLocationManager.OnGeocodingListener() {
                    @Override
                    public void onGeocodingComplete(String streetName, String streetNumber) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Moves to getLastLocation(), which can differ from the
                                    // location that was just geocoded.
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(wrap(getLastLocation()), zoomLevel));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onGeocodingError() {}
                });
            }
        }
    }

}
