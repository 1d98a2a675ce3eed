package eu.jalvirix.hiengage.beretta.storelocator;

import java.util.Comparator;

/**
 * Orders store items by store id, ascending.
 */
public class IdComparator implements Comparator<StoreClusterItem2> {
    @Override
    public int compare(StoreClusterItem2 a, StoreClusterItem2 b) {
        // Long.compare avoids the overflow that subtracting two ids and casting to int could give.
        return Long.compare(a.getStoreId(), b.getStoreId());
    }
}
