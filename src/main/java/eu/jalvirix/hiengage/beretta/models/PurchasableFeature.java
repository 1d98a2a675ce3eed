/*
 * Pairs each purchasable feature with a backend id, a store key and a drawable resource for its
 * icon, and finds a feature from its backend id.
 */
package eu.jalvirix.hiengage.beretta.models;

import eu.jalvirix.hiengage.beretta.R;

public enum PurchasableFeature {


    USER_KPI ("user_kpi","com.beretta.shootingdata.purchase.user_kpi", R.drawable.kpi_icon),
    TRAJECTORY_3D ("3d_trajectory","com.beretta.shootingdata.purchase.user_3d", R.drawable.ic_show_trajectory);

    /**
     * These fields are package-private and not final, so code in this package can read or change
     * them without going through the getters.
     */
    String backendId;
    String storeKey;
    int icon;

    PurchasableFeature(String id, String storeKey, int icon) {
        this.backendId = id;
        this.storeKey = storeKey;
        this.icon =icon;
    }

    /**
     * Matching ignores case, for example "USER_KPI" finds USER_KPI. Unlike the enums here that
     * fall back to DEFAULT, an unknown or null id throws IllegalArgumentException, so callers
     * given ids from elsewhere must handle it.
     */
    public static PurchasableFeature fromString(String backendId) {

        for (PurchasableFeature purchasableFeature : PurchasableFeature.values()) {
            if (purchasableFeature.getBackendId().equalsIgnoreCase(backendId)) {
                return purchasableFeature;
            }
        }
        throw new IllegalArgumentException("Does not exists any feature with this ID");
    }

    public String getBackendId(){
        return this.backendId;
    }
    public String getStoreKey(){
        return this.storeKey;
    }
    public int getIcon(){
        return this.icon;
    }
}
