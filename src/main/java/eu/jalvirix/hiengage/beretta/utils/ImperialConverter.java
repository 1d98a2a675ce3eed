/*
 * Converts metric backend values into imperial display text and back, using UnitOf for mass,
 * length and speed and UserHeight for heights. The other conversion methods parse the text,
 * convert it and format two decimals with String.format, which follows the default locale. Any
 * exception, including from a null or unparsable input, yields an empty string. Most ForBackend
 * methods trim the text and turn a comma into a dot first, so a value typed or shown as 7,05 still
 * parses. The symbol getters return imperial string resources, and isImperial reports true.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;

import com.digidemic.unitof.UnitOf;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.models.UserHeight;

public class ImperialConverter extends UnitConverter {


    @Override
    public String convertGunWeightForUI(String gunWeight) {
        try {
            double number = Double.parseDouble(gunWeight);
            return String.format("%.2f", new UnitOf.Mass().fromGrams(number).toPounds());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertGunWeightForBackend(String gunWeight) {
        try {
            double number = Double.parseDouble(gunWeight.trim().replace(',', '.'));
            return String.format("%.2f", new UnitOf.Mass().fromPounds(number).toGrams());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertGunLengthForUI(String gunLength) {
        try {
            double number = Double.parseDouble(gunLength);
            return String.format("%.2f", new UnitOf.Length().fromCentimeters(number).toInches());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertGunLengthForBackend(String gunLength) {
        try {
            double number = Double.parseDouble(gunLength.trim().replace(',', '.'));
            return String.format("%.2f", new UnitOf.Length().fromInches(number).toCentimeters());
        } catch (Exception e) {
            return "";
        }
    }


    @Override
    public String convertUserHeightForUI(String userHeight) {
        try {
            double height = Double.parseDouble(userHeight);
            UserHeight uh = new UserHeight(height);
            return uh.getFeetAndInchesString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertUserHeightForBackend(String userHeight) {
        try {
            UserHeight uh = new UserHeight(userHeight);
            return uh.getCentimetersString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertUserWeightForUI(String userWeight) {
        try {
            double number = Double.parseDouble(userWeight);
            return String.format("%.2f", new UnitOf.Mass().fromKilograms(number).toPounds());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertUserWeightForBackend(String userWeight) {
        try {
            double number = Double.parseDouble(userWeight);
            return String.format("%.2f", new UnitOf.Mass().fromPounds(number).toKilograms());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertSpeedForUI(String speed) {
        try {
            double number = Double.parseDouble(speed);
            return String.format("%.2f", new UnitOf.Speed().fromMetersPerSecond(number).toFeetPerSecond());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertSpeedForBackend(String speed) {
        try {
            double number = Double.parseDouble(speed.trim().replace(',', '.'));
            return String.format("%.2f", new UnitOf.Speed().fromFeetPerSecond(number).toMetersPerSecond());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertProfileForUI(String profile) {
        try {
            double number = Double.parseDouble(profile);
            return String.format("%.2f", new UnitOf.Length().fromMillimeters(number).toInches());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String convertProfileForBackend(String profile) {
        try {
            double number = Double.parseDouble(profile.trim().replace(',', '.'));
            return String.format("%.2f", new UnitOf.Length().fromInches(number).toMillimeters());
        } catch (Exception e) {
            return "";
        }
    }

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

    @Override
    public boolean isImperial() {
        return true;
    }
}
