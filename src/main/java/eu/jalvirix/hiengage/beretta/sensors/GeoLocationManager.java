package eu.jalvirix.hiengage.beretta.sensors;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import eu.jalvirix.hiengage.beretta.utils.Action;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static eu.jalvirix.hiengage.beretta.utils.LogUtils.LOGD;

/**
 * Follows the device position through Android's LocationManager (GPS and network), keeps the best
 * fix found so far, and tells listeners about better fixes and about providers being switched on
 * or off. Also turns a position into an address with the Geocoder.
 */
public class GeoLocationManager {

    private static final String TAG = "GeoLocationManager";
    /** A fix older than this is beaten by any newer one. */
    private static final long SIGNIFICANTLY_NEWER = 2 * 60 * 1000;
    /**
     * requestLocationUpdates waits for both minimums: at least 10 s apart and 10 m moved.
     */
    private static final long MIN_TIME_MS = 10 * 1000;
    private static final float MIN_DISTANCE_M = 10;

    private static GeoLocationManager instance;

    /** Told when a better position is found. */
    public interface OnBetterLocation {
        void onBetterLocationFound(Location location);
    }

    /** Told the result of a reverse geocoding; it may be called off the UI thread. */
    public interface OnGeocodingListener {
        void onGeocodingComplete(String address, String country);

        void onGeocodingError();
    }

    private final Context context;
    private final LocationManager locationManager;
    private Location currentBestLocation;
    /**
     * Copy-on-write lists let a listener remove itself while being notified without a
     * ConcurrentModificationException.
     */
    private final List<OnBetterLocation> betterLocationListeners = new CopyOnWriteArrayList<>();
    private final List<Action<Boolean>> providerStateListeners = new CopyOnWriteArrayList<>();
    /** Whether a provider was on when last looked at; listeners hear only of changes. */
    private boolean providersAvailable;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Runs on the main looper given in requestUpdates, so better-location listeners are
            // told on the UI thread.
            if (isBetterLocation(location, currentBestLocation)) {
                currentBestLocation = location;
                for (OnBetterLocation listener : betterLocationListeners) {
                    listener.onBetterLocationFound(location);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            notifyProviderState();
        }

        @Override
        public void onProviderDisabled(String provider) {
            notifyProviderState();
        }
    };

    private GeoLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GeoLocationManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; its application context keeps the singleton
            // from holding an activity.
            instance = new GeoLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The best position known, or null when none is known yet.
     */
    public Location getCurrentBestLocation() {
        // With no fix received yet, the last known fixes of the enabled providers seed the best
        // one; a null last fix is never taken.
        if (currentBestLocation == null && locationManager != null) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (isBetterLocation(last, currentBestLocation)) currentBestLocation = last;
                }
            } catch (SecurityException e) {
                LOGD(TAG, "no location permission");
            }
        }
        return currentBestLocation;
    }

    /**
     * Starts listening to the GPS and network providers. Without the location permission it does
     * nothing.
     */
    public void requestUpdates() {
        if (locationManager == null) return;
        // Taken before registering, so the disabled callback for a provider already off matches it
        // and notifies nobody.
        providersAvailable = isAnyProviderEnabled();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Caught for each provider, so a missing permission for GPS does not stop the network
            // request.
            try {
                // Asking for a provider the device lacks throws IllegalArgumentException, so only
                // existing ones are asked.
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                LOGD(TAG, "no location permission for " + provider);
            }
        }
    }

    public void removeUpdates() {
        if (locationManager != null) locationManager.removeUpdates(locationListener);
    }

    public void addOnBetterLocationListener(OnBetterLocation listener) {
        betterLocationListeners.add(listener);
    }

    public void removeOnBetterLocationListener(OnBetterLocation listener) {
        betterLocationListeners.remove(listener);
    }

    /**
     * The action receives true when a provider is available, false when none is.
     */
    public void addOnProviderStateUpdateListener(Action<Boolean> listener) {
        providerStateListeners.add(listener);
    }

    public void removeOnProviderStateUpdateListener(Action<Boolean> listener) {
        providerStateListeners.remove(listener);
    }

    private boolean isAnyProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Tells the listeners when providers were all off and one came on, or the reverse; the
     * disabled callback Android sends on registering with a provider already off is no change.
     */
    private void notifyProviderState() {
        boolean available = isAnyProviderEnabled();
        if (available == providersAvailable) return;
        providersAvailable = available;
        for (Action<Boolean> listener : providerStateListeners) {
            listener.call(available);
        }
    }

    /**
     * Looks up the address of the position on a background thread.
     */
    public void requestGeocoding(final double latitude, final double longitude, final OnGeocodingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Geocoder blocks on network I/O, hence the worker thread; the listener is
                    // called on that thread, never posted to the UI.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses == null || addresses.isEmpty()) {
                        listener.onGeocodingError();
                        return;
                    }
                    Address address = addresses.get(0);
                    StringBuilder line = new StringBuilder();
                    // getMaxAddressLineIndex is the last valid index, so the bound is inclusive;
                    // with no lines it is -1 and the address is empty.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) line.append(", ");
                        line.append(address.getAddressLine(i));
                    }
                    // getCountryName may be null, which is passed on as is.
                    listener.onGeocodingComplete(line.toString(), address.getCountryName());
                } catch (Exception e) {
                    // Any exception, including IOException when no geocoder service answers, ends
                    // in onGeocodingError.
                    LOGD(TAG, "geocoding failed: " + e.getMessage());
                    listener.onGeocodingError();
                }
            }
        }).start();
    }

    /**
     * A fix is better when there is none yet, when it is much newer, or when it is as new or newer
     * and at least as accurate.
     */
    private static boolean isBetterLocation(Location location, Location current) {
        if (location == null) return false;
        if (current == null) return true;
        // E.g. a fix 3 min newer wins whatever its accuracy, one 3 min older never does.
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANTLY_NEWER) return true;
        if (timeDelta < -SIGNIFICANTLY_NEWER) return false;
        // && binds tighter than ||. Within 2 min, equal or better accuracy wins even if older; a
        // newer fix may be less than 200 m worse: current 20 m, new 150 m wins (+130), new 250 m
        // loses (+230).
        return location.getAccuracy() <= current.getAccuracy() || timeDelta > 0 && location.getAccuracy() - current.getAccuracy() < 200;
    }
}
