/*
 * Wraps a Store as a map cluster item, supplying its position, title, address, index and in-store
 * items on demand. The static getAll and wrap methods turn stores from a StoreInfoHelper into
 * items that share that helper. Title and address are not cached: each call to getTitle or
 * getAddress queries the helper again for the localized name, city and district.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

public class StoreClusterItem2 implements ClusterItem, Addressable {
    final Store store;
    private StoreInfoHelper storeHelper;
    /**
     * Label for the item; it stays empty until a setIndex call.
     */
    String index = "";

    public static List<StoreClusterItem2> getAll(StoreInfoHelper storeInfoHelper, Location lastKnownLocation) {
        return wrap(storeInfoHelper, storeInfoHelper.getAllStores(), lastKnownLocation);
    }

    public static List<StoreClusterItem2> wrap(StoreInfoHelper storeInfoHelper, List<Store> stores, Location lastKnownLocation) {
        List<StoreClusterItem2> storeClusterItems = new ArrayList<>(stores.size());
        for (Store s : stores) {
            storeClusterItems.add(new StoreClusterItem2(storeInfoHelper, s));
        }
        return storeClusterItems;
    }

    public StoreClusterItem2(StoreInfoHelper storeInfoHelper, Store store) {
        this.store = store;
        this.storeHelper = storeInfoHelper;
    }

    /**
     * Joins street, number, unit, district, zip code and city in that order, putting a space
     * before each part and skipping any part that is null or empty. Address "Via Roma", number
     * "12", zip "20100" and city "Milano" give "Via Roma 12 20100 Milano". With no street, the
     * result starts with a space.
     */
    private String buildAddress(StoreInfoHelper storeInfoHelper, Store s) {
        long storeId = s.getId();

        String cityString = storeInfoHelper.getSingle(storeId, LocalizableString.Type.City);
        storeInfoHelper.getSingle(storeId, LocalizableString.Type.Country);
        String districtString = storeInfoHelper.getSingle(storeId, LocalizableString.Type.District);

        String zipCodeString = s.getZipCode();
        String unitNumberString = s.getUnitNumber();
        String addressString = s.getAddress();
        String addressNumberString = s.getAddressNumber();

        StringBuilder address = new StringBuilder();

        if (addressString != null && addressString.length() > 0) {
            address.append(addressString);
        }
        if (addressNumberString != null && addressNumberString.length() > 0) {
            address.append(" ");
            address.append(addressNumberString);
        }
        if (unitNumberString != null && unitNumberString.length() > 0) {
            address.append(" ");
            address.append(unitNumberString);
        }
        if (districtString != null && districtString.length() > 0) {
            address.append(" ");
            address.append(districtString);
        }
        if (zipCodeString != null && zipCodeString.length() > 0) {
            address.append(" ");
            address.append(zipCodeString);
        }
        if (cityString != null && cityString.length() > 0) {
            address.append(" ");
            address.append(cityString);
        }
        return address.toString();
    }

    private static String buildTitle(StoreInfoHelper storeInfoHelper, Store s) {
        long storeId = s.getId();
        return storeInfoHelper.getSingle(storeId, LocalizableString.Type.StoreName);
    }

    @Override
    public LatLng getPosition() {
        // Built fresh from the stored coordinates on each call.
        return new LatLng(store.getLatitude(), store.getLongitude());
    }

    @Override
    public String getTitle() {
        return buildTitle(storeHelper, store);
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public Location getLocation() {
        // Only latitude and longitude are set on the returned Location; the provider string is
        // just a label, and all other fields keep their defaults.
        Location storeLocation = new Location("tmp provider");
        storeLocation.setLatitude(store.getLatitude());
        storeLocation.setLongitude(store.getLongitude());
        return storeLocation;
    }

    @Override
    public String getAddress() {
        return buildAddress(storeHelper, store);
    }

    public void setIndex(int index) {
        // An int index is stored as its decimal text, so 3 becomes "3".
        this.index = index + "";
    }

    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    public String getIndex() {
        return index;
    }

    public List<String> getInstoreItems() {
        // Delegates to the helper using this store's id.
        return storeHelper.getInStoreStuff(store.getId());
    }

    public long getStoreId() {
        return store.getId();
    }
}
