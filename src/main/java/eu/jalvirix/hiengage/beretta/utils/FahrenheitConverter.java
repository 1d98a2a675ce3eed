/*
 * Fahrenheit display converter: Celsius input is converted with UnitOf, so 20 Celsius gives 68.
 * The symbol comes from the fahrenheit string resource.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;

import com.digidemic.unitof.UnitOf;

import eu.jalvirix.hiengage.beretta.R;

public class FahrenheitConverter extends TemperatureConverter {

    @Override
    public double convertTemperatureForUI(double temp) {
        return new UnitOf.Temperature().fromCelsius(temp).toFahrenheit();
    }

    @Override
    public String getTemperatureSymbol(Context context) {
        return context.getString(R.string.fahrenheit);
    }
}
