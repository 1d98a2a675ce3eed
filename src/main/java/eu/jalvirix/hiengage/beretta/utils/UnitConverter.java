/*
 * Defines conversions between metric backend values and displayed text, and picks a single
 * process-wide implementation from the default locale's country. Each quantity has a ForUI method
 * for backend-to-display text and a ForBackend method for the reverse. Symbol getters give the
 * unit labels for a Context, and isImperial tells which family is active.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;

import java.util.Locale;

public abstract class UnitConverter {

    /**
     * A cached instance of this object
     */
    private static UnitConverter singletonInstance = null;
    private static final Object singletonLock = new Object();

    public static UnitConverter getInstance() {

        // The first call decides under the lock: US, GB, LR and MM give ImperialConverter, and any
        // other country or none gives MetricConverter. GB thus gets imperial units here but
        // Celsius from TemperatureConverter, and later locale changes keep the first choice.
        synchronized (singletonLock) {
            if (singletonInstance == null) {
                String country = Locale.getDefault().getCountry().toUpperCase();

                switch (country) {
                    case "US":
                    case "GB":
                    case "LR":
                    case "MM":
                        singletonInstance = new ImperialConverter();
                        break;
                    default:
                        singletonInstance = new MetricConverter();
                        break;
                }
            }
            return singletonInstance;
        }
    }


    public abstract String convertGunWeightForUI(String gunWeight);

    public abstract String convertGunWeightForBackend(String gunWeight);

    public abstract String convertGunLengthForUI(String gunLength);

    public abstract String convertGunLengthForBackend(String gunLength);

    public abstract String convertUserHeightForUI(String userHeight);

    public abstract String convertUserHeightForBackend(String userHeight);

    public abstract String convertUserWeightForUI(String userWeight);

    public abstract String convertUserWeightForBackend(String userWeight);

    public abstract String convertSpeedForUI(String speed);

    public abstract String convertSpeedForBackend(String speed);

    public abstract String convertProfileForUI(String profile);

    public abstract String convertProfileForBackend(String profile);

    public abstract String getAmmoWeightSymbol(Context context);

    public abstract String getGunWeightSymbol(Context context);

    public abstract String getGunLengthSymbol(Context context);

    public abstract String getUserWeightSymbol(Context context);

    public abstract String getUserHeightSymbol(Context context);

    public abstract String getSpeedSymbol(Context context);

    public abstract String getWidthSymbol(Context context);

    public abstract String getProfileSymbol(Context context);

    /**
     * ImperialConverter returns true and MetricConverter false.
     */
    public abstract boolean isImperial();

}
