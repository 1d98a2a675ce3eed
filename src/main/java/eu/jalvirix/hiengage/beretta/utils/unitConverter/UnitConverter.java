/*
 * Abstract contract for showing measurements in the user's unit system, turning edited values back
 * into the metric form the backend stores, and supplying localized unit symbols. getInstance
 * lazily creates one shared ImperialConverter or MetricConverter from the default locale's
 * country. Callers apply a ForUI method to stored values and the matching ForBackend method to
 * user input.
 */
package eu.jalvirix.hiengage.beretta.utils.unitConverter;

import android.content.Context;

import java.util.Locale;

@SuppressWarnings("all")
public abstract class UnitConverter {

    private static UnitConverter singletonInstance;
    private static final Object singletonLock = new Object();
    /**
     * Holding singletonLock makes concurrent first calls share one instance, and the choice is
     * made only once. US, LR, MM and GB get imperial units and every other country gets metric; GB
     * is imperial here but Celsius in TemperatureConverter.
     */
    public static UnitConverter getInstance() {
        synchronized (singletonLock) {
            if (singletonInstance == null) {
                String country = Locale.getDefault().getCountry().toUpperCase();
                switch (country) {
                    case "US":
                    case "LR":
                    case "MM":
                    case "GB":
                        singletonInstance = new ImperialConverter();
                        break;
                    default:
                        singletonInstance = new MetricConverter();
                }
            }
            return singletonInstance;
        }
    }

    public abstract boolean isImperial();

    /**
     * Each ForUI method takes a string in the backend's metric unit and returns display text. Each
     * ForBackend method takes display text and returns the metric string.
     */
    public abstract String convertUserWeightForUI(String kgWeightString);
    public abstract String convertUserWeightForBackend(String lbWeightString);

    public abstract String convertUserHeightForUI(String cmHeightString);
    public abstract String convertUserHeightForBackend(String lbWeightString);

    public abstract String convertGunWeightForUI(String gWeightString);
    public abstract String convertGunWeightForBackend(String lbWeightString);

    public abstract String convertProfileForUI(String mmProfile);
    public abstract String convertProfileForBackend(String inProfile);

    public abstract String convertGunLengthForUI(String cmLength);
    public abstract String convertGunLengthForBackend(String inLength);

    public abstract String convertSpeedForUI(String msSpeed);
    public abstract String convertSpeedForBackend(String ftsSpeed);

    /**
     * The symbol getters resolve a string resource through the given Context, so they need a
     * usable Context at call time.
     */
    public abstract String getAmmoWeightSymbol(Context context);
    public abstract String getGunWeightSymbol(Context context);
    public abstract String getGunLengthSymbol(Context context);
    public abstract String getUserWeightSymbol(Context context);
    public abstract String getUserHeightSymbol(Context context);
    public abstract String getSpeedSymbol(Context context);
    public abstract String getWidthSymbol(Context context);
    public abstract String getProfileSymbol(Context context);
}
