/*
 * Temperature converter for Fahrenheit display: supplies the fahrenheit string resource as its
 * symbol and converts Celsius input with the UnitOf library.
 */
package eu.jalvirix.hiengage.beretta.utils.temperatureConverter;

import android.content.Context;

import com.digidemic.unitof.UnitOf;

import eu.jalvirix.hiengage.beretta.R;

public class FahrenheitConverter extends TemperatureConverter {

    @Override
    public String getTemperatureSymbol(Context context) {
        return context.getString(R.string.fahrenheit);
    }

    @Override
    public double convertTemperatureForUI(double celsiusValue) {
        // For example, 20 °C becomes 68.0.
        return new UnitOf.Temperature().fromCelsius(celsiusValue).toFahrenheit();
    }


}
