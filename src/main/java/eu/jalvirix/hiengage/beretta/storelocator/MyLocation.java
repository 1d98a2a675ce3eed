package eu.jalvirix.hiengage.beretta.storelocator;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The user's own position on the store map: one marker, hidden while no position is known.
 */
public class MyLocation {
    private final GoogleMap map;
    private Marker marker;
    /**
     * Kept so a marker made later starts with the last visibility asked for.
     */
    private boolean visible = true;

    public MyLocation(Context context, GoogleMap map) {
        this.map = map;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
        // Before the first position there is no marker; the flag is applied when it is made.
        if (marker != null) marker.setVisible(visible);
    }

    /**
     * Moves the marker to the location; a null location leaves it where it is.
     */
    public void updatePos(Location location) {
        // A null location keeps the last shown position.
        if (location == null) return;
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (marker == null) {
            // The marker is made only once a real position is known, so it never shows at a
            // default place.
            marker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .visible(visible));
        } else {
            marker.setPosition(position);
        }
    }
}
