/*
 * Base type for temperature display, with one lazily created instance chosen from the default
 * locale's country. Callers pass Celsius values and get back the value and symbol to show.
 */
package eu.jalvirix.hiengage.beretta.utils.temperatureConverter;

import android.content.Context;

import java.util.Locale;

public abstract class TemperatureConverter {

    private static TemperatureConverter singletonInstance;
    private static final Object singletonLock = new Object();
    /**
     * Holding singletonLock makes concurrent first calls share one instance. The subclass is
     * picked once, so a later locale change has no effect. US, LR or MM gives Fahrenheit, and any
     * other country gives Celsius.
     */
    public static TemperatureConverter getInstance() {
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
                }
            }
            return singletonInstance;
        }
    }


    public abstract String getTemperatureSymbol(Context context);
    public abstract double convertTemperatureForUI(double celsiusValue);
}
