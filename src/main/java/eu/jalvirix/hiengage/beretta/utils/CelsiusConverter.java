/*
 * Celsius display converter: values pass through unchanged, and the symbol comes from the degrees
 * string resource.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public class CelsiusConverter extends TemperatureConverter {

    @Override
    public double convertTemperatureForUI(double temp) {
        return temp;
    }

    @Override
    public String getTemperatureSymbol(Context context) {
        return context.getString(R.string.degrees);
    }
}
