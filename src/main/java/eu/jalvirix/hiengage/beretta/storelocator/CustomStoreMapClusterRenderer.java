package eu.jalvirix.hiengage.beretta.storelocator;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Numbers the stores inside the visible region (by store id, from 1), draws them with a numbered
 * pin and the others with the empty pin, and hands the visible ones to the screen after each
 * refresh.
 */
public abstract class CustomStoreMapClusterRenderer extends StoreMapClusterRenderer<StoreClusterItem2> {

    public CustomStoreMapClusterRenderer(Context context, GoogleMap map, ClusterManager<StoreClusterItem2> clusterManager) {
        super(context, map, clusterManager);
    }

    /**
     * Triggers when the last cluster item gets rendered, with the items inside the visible region.
     */
    public abstract void onMapRefreshComplete(ArrayList<StoreClusterItem2> clusters);

    /**
     * @return the ids of the stores inside the visible region
     */
    public abstract Set<Long> getInboundStoreIds();

    @Override
    public void onClustersChanged(Set<? extends Cluster<StoreClusterItem2>> clusters) {
        // Numbers are set before super.onClustersChanged, so the markers it draws carry them.
        Set<Long> inbound = getInboundStoreIds();
        ArrayList<StoreClusterItem2> visible = new ArrayList<>();
        for (Cluster<StoreClusterItem2> cluster : clusters) {
            for (StoreClusterItem2 item : cluster.getItems()) {
                if (inbound.contains(item.getStoreId())) {
                    visible.add(item);
                } else {
                    // An empty index makes iconFor pick the empty pin.
                    item.setIndex("");
                }
            }
        }
        // Sorting by id makes the numbers independent of cluster order: visible ids 42, 7, 19
        // become 3, 1, 2.
        Collections.sort(visible, new IdComparator());
        for (int i = 0; i < visible.size(); i++) {
            visible.get(i).setIndex(i + 1);
        }
        super.onClustersChanged(clusters);
        // The list is in number order, the same order the pins show.
        onMapRefreshComplete(visible);
    }

    /**
     * The numbers change with the visible region, so markers are redrawn even when the clusters
     * stay the same.
     */
    @Override
    protected boolean shouldRender(Set<? extends Cluster<StoreClusterItem2>> oldClusters, Set<? extends Cluster<StoreClusterItem2>> newClusters) {
        return true;
    }

    @Override
    protected void onClusterItemRendered(StoreClusterItem2 clusterItem, Marker marker) {
        marker.setIcon(iconFor(clusterItem));
    }

    @Override
    protected void onClusterItemUpdated(StoreClusterItem2 clusterItem, Marker marker) {
        // The index may have changed since the marker was first drawn, so the icon is rebuilt on
        // every update.
        super.onClusterItemUpdated(clusterItem, marker);
        marker.setIcon(iconFor(clusterItem));
    }

    private BitmapDescriptor iconFor(StoreClusterItem2 item) {
        // Null and empty both mean a store outside the visible region.
        if (item.getIndex() == null || item.getIndex().isEmpty()) return itemIconEmpty;
        return BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon(item.getIndex()));
    }
}
