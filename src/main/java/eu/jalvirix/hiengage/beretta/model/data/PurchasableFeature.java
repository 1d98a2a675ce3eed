/*
 * Lists the features that can be bought, each pairing a backend id with a store product key and an
 * icon drawable resource. fromString maps a backend id back to its feature.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import eu.jalvirix.hiengage.beretta.R;

public enum PurchasableFeature
{
    USER_KPI("user_kpi", "com.beretta.shootingdata.purchase.user_kpi", R.drawable.kpi_icon),
    TRAJECTORY_3D("3d_trajectory", "com.beretta.shootingdata.purchase.user_3d", R.drawable.ic_show_trajectory)

    ;

    String backendId;
    String storeKey;
    int icon;

    PurchasableFeature(String backendId, String storeKey, int icon)
    {
        this.backendId = backendId;
        this.storeKey = storeKey;
        this.icon = icon;
    }

    /**
     * The match ignores case; unlike the other lookup enums here, an unknown or null id throws
     * IllegalArgumentException instead of falling back to a default.
     */
    public static PurchasableFeature fromString(String backendId)
    {
        for (PurchasableFeature feature : values())
            if (feature.backendId.equalsIgnoreCase(backendId))
                return feature;

        throw new IllegalArgumentException("Does not exists any feature with this ID");
    }

    public String getBackendId()
    {
        return backendId;
    }

    public String getStoreKey()
    {
        return storeKey;
    }

    public int getIcon()
    {
        return icon;
    }
}
