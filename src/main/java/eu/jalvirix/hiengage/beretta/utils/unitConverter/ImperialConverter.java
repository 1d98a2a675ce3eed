/*
 * Converts metric backend values to imperial display strings and back, and supplies imperial unit
 * symbols from string resources. Most conversions parse the input with Double.parseDouble, convert
 * it with a UnitOf Mass, Length or Speed builder and format the result to two decimals; user
 * height goes through UserHeight instead. Every conversion catches any exception, including one
 * from a null or unparsable input, and returns emptyString, so callers get an empty result instead
 * of an error.
 */
package eu.jalvirix.hiengage.beretta.utils.unitConverter;

import android.content.Context;

import com.digidemic.unitof.UnitOf;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.UserHeight;

public class ImperialConverter extends UnitConverter {

    @Override
    public boolean isImperial() {
        return true;
    }

    /**
     * String.format with this pattern uses the default locale, so returned strings may use a comma
     * as the decimal separator.
     */
    private static final String decimalFormat = "%.2f";
    private static final String emptyString = "";

    /**
     * Kilograms to pounds: "10" gives 22.0462…, formatted "22.05". Commas are not replaced here,
     * so "10,5" fails to parse and yields emptyString.
     */
    @Override
    public String convertUserWeightForUI(String value) {
        try {
            double kg = Double.parseDouble(value);

            double lb = new UnitOf.Mass().fromKilograms(kg).toPounds();

            return String.format(decimalFormat, lb);
        } catch(Exception e) {
            return emptyString;
        }
    }

    /**
     * Pounds back to kilograms, parsed as given with no comma replacement; "22.05" gives about
     * 10.0017, formatted "10.00".
     */
    @Override
    public String convertUserWeightForBackend(String value) {
        try {
            double lb = Double.parseDouble(value);

            double kg = new UnitOf.Mass().fromPounds(lb).toKilograms();

            return String.format(decimalFormat, kg);
        } catch (Exception e) {
            return emptyString;
        }
    }

    /**
     * The input is parsed as centimetres and shown as UserHeight's feet-and-inches string; an
     * exception thrown inside UserHeight also yields emptyString.
     */
    @Override
    public String convertUserHeightForUI(String value) {
        try {
            double cm = Double.parseDouble(value);
            UserHeight userHeight = new UserHeight(cm);
            return userHeight.getFeetAndInchesString();
        } catch (Exception e) {
            return emptyString;
        }
    }

    /**
     * The displayed height text is not parsed here; UserHeight is built straight from the string
     * and its centimetre string is returned.
     */
    @Override
    public String convertUserHeightForBackend(String value) {
        try {
            UserHeight userHeight = new UserHeight(value);
            return userHeight.getCentimetersString();
        } catch (Exception e) {
            return emptyString;
        }
    }

    /**
     * Grams to pounds: "3000" gives about 6.614, shown as "6.61".
     */
    @Override
    public String convertGunWeightForUI(String value) {
        try {
            double g = Double.parseDouble(value);
            double lb = new UnitOf.Mass().fromGrams(g).toPounds();

            return String.format(decimalFormat, lb);
        } catch (Exception e) {
            return emptyString;
        }
    }

    @Override
    public String convertGunWeightForBackend(String value) {
        try {
            // Replacing ',' with '.' lets input such as "6,61" parse as 6.61, which converts to
            // 2998.2455… g, formatted "2998.25". Other separators or grouping characters still
            // fail and return emptyString.
            double lb = Double.parseDouble(value.replace(',', '.'));
            double g = new UnitOf.Mass().fromPounds(lb).toGrams();

            return String.format(decimalFormat, g);
        } catch (Exception e) {
            return emptyString;
        }
    }

    /**
     * Millimetres to inches: "10" gives 0.3937…, shown as "0.39".
     */
    @Override
    public String convertProfileForUI(String value) {
        try {
            double mm = Double.parseDouble(value);
            double in = new UnitOf.Length().fromMillimeters(mm).toInches();

            return String.format(decimalFormat, in);
        } catch (Exception e) {
            return emptyString;
        }
    }

    @Override
    public String convertProfileForBackend(String value) {
        try {
            // "2,5" inches is read as 2.5 and converts to 63.5 mm, formatted "63.50".
            double in = Double.parseDouble(value.replace(',', '.'));

            double mm = new UnitOf.Length().fromInches(in).toMillimeters();

            return String.format(decimalFormat, mm);
        } catch (Exception e) {
            return emptyString;
        }
    }

    /**
     * Centimetres to inches: "71" gives 27.9527…, shown as "27.95".
     */
    @Override
    public String convertGunLengthForUI(String value) {
        try {
            double cm = Double.parseDouble(value);

            double in = new UnitOf.Length().fromCentimeters(cm).toInches();

            return String.format(decimalFormat, in);
        } catch (Exception e) {
            return emptyString;
        }
    }

    @Override
    public String convertGunLengthForBackend(String value) {
        try {
            // Commas are handled as in the other backend conversions; "27,95" inches gives 70.993
            // cm, formatted "70.99".
            double in = Double.parseDouble(value.replace(',', '.'));

            double cm = new UnitOf.Length().fromInches(in).toCentimeters();

            return String.format(decimalFormat, cm);
        } catch (Exception e) {
            return emptyString;
        }
    }

    /**
     * Metres per second to feet per second: "400" gives 1312.336…, shown as "1312.34".
     */
    @Override
    public String convertSpeedForUI(String value) {
        try {
            double ms = Double.parseDouble(value);

            double fts = new UnitOf.Speed().fromMetersPerSecond(ms).toFeetPerSecond();

            return String.format(decimalFormat, fts);
        } catch (Exception e) {
            return emptyString;
        }
    }

    @Override
    public String convertSpeedForBackend(String value) {
        try {
            // The comma is normalised before parsing; "1312,34" ft/s gives about 400.0 m/s,
            // formatted "400.00".
            double fts = Double.parseDouble(value.replace(',', '.'));
            double ms = new UnitOf.Speed().fromFeetPerSecond(fts).toMetersPerSecond();

            return String.format(decimalFormat, ms);
        } catch (Exception e) {
            return emptyString;
        }
    }

    /**
     * Ammunition weight uses the oz resource, gun and user weight both use lb, and gun length and
     * profile share the in resource.
     */
    @Override
    public String getAmmoWeightSymbol(Context context) {
        return context.getString(R.string.oz);
    }

    @Override
    public String getGunWeightSymbol(Context context) {
        return context.getString(R.string.lb);
    }

    @Override
    public String getGunLengthSymbol(Context context) {
        return context.getString(R.string.in);
    }

    @Override
    public String getUserWeightSymbol(Context context) {
        return context.getString(R.string.lb);
    }

    @Override
    public String getUserHeightSymbol(Context context) {
        return context.getString(R.string.ftin);
    }

    @Override
    public String getSpeedSymbol(Context context) {
        return context.getString(R.string.fts);
    }

    @Override
    public String getWidthSymbol(Context context) {
        return context.getString(R.string.inxin);
    }

    @Override
    public String getProfileSymbol(Context context) {
        return context.getString(R.string.in);
    }
}
