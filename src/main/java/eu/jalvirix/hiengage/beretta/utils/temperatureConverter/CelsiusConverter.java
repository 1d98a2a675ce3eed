/*
 * Temperature converter for Celsius display: supplies the degrees string resource as its symbol
 * and passes Celsius values through to the UI unchanged.
 */
package eu.jalvirix.hiengage.beretta.utils.temperatureConverter;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public class CelsiusConverter extends TemperatureConverter {

    @Override
    public String getTemperatureSymbol(Context context) {
        return context.getString(R.string.degrees);
    }

    @Override
    public double convertTemperatureForUI(double celsiusValue) {
        return celsiusValue; // NOP
    }


}
