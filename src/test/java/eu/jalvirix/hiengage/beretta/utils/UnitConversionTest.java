package eu.jalvirix.hiengage.beretta.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import eu.jalvirix.hiengage.beretta.utils.temperatureConverter.FahrenheitConverter;
import eu.jalvirix.hiengage.beretta.utils.unitConverter.ImperialConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The imperial display of metric values, with the figures the converters' comments give.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

    private Locale previous;

    @Before
    public void useUsLocale() {
        // The converters format with the default locale; a US device shows a decimal point.
        previous = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        // Restored so later tests in the same JVM see the original locale.
        Locale.setDefault(previous);
    }

    @Test
    public void imperialConvertersShowMetricValuesInImperialUnits() {
        Context context = ApplicationProvider.getApplicationContext();
        ImperialConverter units = new ImperialConverter();
        FahrenheitConverter temperature = new FahrenheitConverter();

        // 80 kg / 0.45359237 is 176.37 lb, always two decimals.
        assertEquals("176.37", units.convertUserWeightForUI("80"));
        // Back again: 176.37 lb gives 80.00 kg.
        assertEquals("80.00", units.convertUserWeightForBackend("176.37"));
        // 400 m / 0.3048 is 1312.34 ft.
        assertEquals("1312.34", units.convertSpeedForUI("400"));
        // 25.4 mm is one inch.
        assertEquals("1.00", units.convertProfileForUI("25.4"));
        assertEquals("lb", units.getUserWeightSymbol(context));
        // 20 °C × 9/5 + 32 = 68 °F.
        assertEquals(68.0, temperature.convertTemperatureForUI(20), 1e-9);
        assertEquals("°F", temperature.getTemperatureSymbol(context));
    }

    /**
     * On a comma-decimal device a gun weight typed as "7,5" lb goes to the backend as 3401.94 g.
     */
    @Test
    public void commaDecimalIsConvertedForTheBackend() {
        Locale.setDefault(Locale.ITALY);
        // 7,5 is read as 7.5; 7.5 × 453.59237 = 3401.94 g, written back with the Italian comma.
        assertEquals("3401,94", new ImperialConverter().convertGunWeightForBackend("7,5"));
    }
}
