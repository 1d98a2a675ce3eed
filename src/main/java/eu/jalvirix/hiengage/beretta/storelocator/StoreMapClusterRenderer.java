/*
 * Draws store markers on a GoogleMap for the map-utils clustering library, but turns grouping off
 * so every item gets its own marker. The item icon is built once in the constructor, from a layout
 * inflated over a blue pin drawable, and shared by every item marker. The second icon, taken
 * directly from a resource, is given to cluster markers; those are only drawn when
 * shouldRenderAsCluster returns true.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import eu.jalvirix.hiengage.beretta.R;

/**
 * Draws every store as a single pin, never as a cluster
 */


public class StoreMapClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {
    /**
     * Kept after construction, although only the single makeIcon call in the constructor uses it
     * here.
     */
    public final IconGenerator iconGen;
    public final BitmapDescriptor itemIcon;
    public final BitmapDescriptor itemIconEmpty;

    private final int icon = R.drawable.ic_map_pin_40_blue;
    private final int icon_empty = R.drawable.ic_map_pin_40_pallino_2;
    private final int layout = R.layout.view_store_locator_cluster_pin;

    public StoreMapClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
        iconGen = new IconGenerator(context);
        initIconGen(context, iconGen, icon, layout);
        // Made once, so every item marker shares one bitmap instead of building its own.
        itemIcon = BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon());
        // Loaded straight from the resource, without the layout or IconGenerator.
        itemIconEmpty = BitmapDescriptorFactory.fromResource(icon_empty);
    }

    /**
     * @param layoutId     this layer have to contain a textView with id: amu_text and it will be used for text of cluster
     */
    private void initIconGen(Context context, IconGenerator iconGen, int backgroundId, int layoutId) {

        // Inflated without a parent; IconGenerator puts its text into the view with id amu_text,
        // so a layout without it is rejected at construction.
        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        if (v.findViewById(R.id.amu_text) == null)
            throw new RuntimeException("StoreMapClusterRenderer: the layout must contain a textView with id amu_text");

        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), backgroundId, null);


        iconGen.setContentView(v);
        iconGen.setBackground(drawable);
    }

    @Override
    protected void onClusterItemRendered(T clusterItem, Marker marker) {
        // Replaces the default marker icon with the shared pin once each item is drawn.
        marker.setIcon(itemIcon);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(itemIconEmpty);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // Always false, so the library draws each item as its own marker at every zoom level.
        return false;
    }


}
