/*
 * Picks one process-wide temperature converter from the default locale's country. It exposes two
 * operations: converting a Celsius value for display and naming its symbol.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;

import java.util.Locale;

public abstract class TemperatureConverter {

    /**
     * A cached instance of this object
     */
    private static TemperatureConverter singletonInstance = null;
    private static final Object singletonLock = new Object();

    public static TemperatureConverter getInstance() {

        // The null check sits inside the lock, so the first caller fixes the choice: US, LR or MM
        // gives Fahrenheit, and any other country or none gives Celsius.
        synchronized (singletonLock) {
            if (singletonInstance == null) {
                String country = Locale.getDefault().getCountry().toUpperCase();

                switch (country) {
                    case "US":
                    case "LR":
                    case "MM":
                        singletonInstance = new FahrenheitConverter();
                        break;
                    default:
                        singletonInstance = new CelsiusConverter();
                        break;
                }
            }
            return singletonInstance;
        }
    }


    public abstract double convertTemperatureForUI(double temp);

    public abstract String getTemperatureSymbol(Context context);
}
