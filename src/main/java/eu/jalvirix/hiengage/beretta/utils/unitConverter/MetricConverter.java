/*
 * Metric implementation of the unit converter. Backend values are already metric, so every
 * conversion returns its input string unchanged, and the symbols come from metric string
 * resources. Unlike ImperialConverter, these methods never parse, so null, blank or malformed text
 * passes through as given instead of becoming an empty result.
 */
package eu.jalvirix.hiengage.beretta.utils.unitConverter;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public class MetricConverter extends UnitConverter {

    /**
     * Reports the metric system, in contrast to ImperialConverter's true.
     */
    @Override
    public boolean isImperial() {
        return false;
    }

    /**
     * Each conversion is a pass-through in both directions. The UI shows the stored kilogram,
     * centimetre, gram, millimetre and metre-per-second strings as they are, with no rounding to
     * two decimals.
     */
    @Override
    public String convertUserWeightForUI(String value) {
        return value;
    }

    @Override
    public String convertUserWeightForBackend(String value) {
        return value;
    }

    @Override
    public String convertUserHeightForUI(String value) {
        return value;
    }

    @Override
    public String convertUserHeightForBackend(String value) {
        return value;
    }

    @Override
    public String convertGunWeightForUI(String value) {
        return value;
    }

    @Override
    public String convertGunWeightForBackend(String value) {
        return value;
    }

    @Override
    public String convertProfileForUI(String value) {
        return value;
    }

    @Override
    public String convertProfileForBackend(String value) {
        return value;
    }

    @Override
    public String convertGunLengthForUI(String value) {
        return value;
    }

    @Override
    public String convertGunLengthForBackend(String value) {
        return value;
    }

    @Override
    public String convertSpeedForUI(String value) {
        return value;
    }

    @Override
    public String convertSpeedForBackend(String value) {
        return value;
    }

    /**
     * Gun weight and ammunition weight both use the g resource, and gun length and user height
     * both use cm.
     */
    @Override
    public String getGunWeightSymbol(Context context) {
        return context.getString(R.string.g);
    }

    @Override
    public String getGunLengthSymbol(Context context) {
        return context.getString(R.string.cm);
    }

    @Override
    public String getProfileSymbol(Context context) {
        return context.getString(R.string.mm);
    }

    @Override
    public String getWidthSymbol(Context context) {
        return context.getString(R.string.mmxmm);
    }

    @Override
    public String getAmmoWeightSymbol(Context context) {
        return context.getString(R.string.g);
    }

    @Override
    public String getSpeedSymbol(Context context) {
        return context.getString(R.string.ms);
    }

    @Override
    public String getUserHeightSymbol(Context context) {
        return context.getString(R.string.cm);
    }

    @Override
    public String getUserWeightSymbol(Context context) {
        return context.getString(R.string.kg);
    }
}
