/*
 * Metric counterpart of ImperialConverter. Backend values are already metric, so every conversion
 * method returns its argument unchanged in both directions, with no parsing, rounding or comma
 * handling, and a null input comes back as null. Only the symbol getters do work, returning metric
 * string resources, and isImperial reports false.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public class MetricConverter extends UnitConverter {
    /**
     * The same String comes back, so text such as "3200.5" keeps all its digits, unlike the
     * two-decimal output of ImperialConverter.
     */
    @Override
    public String convertGunWeightForUI(String gunWeight) {
        return gunWeight;
    }

    @Override
    public String convertGunWeightForBackend(String gunWeight) {
        return gunWeight;
    }

    @Override
    public String convertGunLengthForUI(String gunLength) {
        return gunLength;
    }

    @Override
    public String convertGunLengthForBackend(String gunLength) {
        return gunLength;
    }

    @Override
    public String convertUserHeightForUI(String userHeight) {
        return userHeight;
    }

    @Override
    public String convertUserHeightForBackend(String userHeight) {
        return userHeight;
    }

    @Override
    public String convertUserWeightForUI(String userWeight) {
        return userWeight;
    }

    @Override
    public String convertUserWeightForBackend(String userWeight) {
        return userWeight;
    }

    @Override
    public String convertSpeedForUI(String speed) {
        return speed;
    }

    @Override
    public String convertSpeedForBackend(String speed) {
        return speed;
    }

    @Override
    public String convertProfileForUI(String profile) {
        return profile;
    }

    @Override
    public String convertProfileForBackend(String profile) {
        return profile;
    }

    @Override
    public String getAmmoWeightSymbol(Context context) {
        return context.getString(R.string.g);
    }

    @Override
    public String getGunWeightSymbol(Context context) {
        return context.getString(R.string.g);
    }

    @Override
    public String getGunLengthSymbol(Context context) {
        return context.getString(R.string.cm);
    }

    @Override
    public String getUserWeightSymbol(Context context) {
        return context.getString(R.string.kg);
    }

    @Override
    public String getUserHeightSymbol(Context context) {
        return context.getString(R.string.cm);
    }

    @Override
    public String getSpeedSymbol(Context context) {
        return context.getString(R.string.ms);
    }

    @Override
    public String getWidthSymbol(Context context) {
        return context.getString(R.string.mmxmm);
    }

    @Override
    public String getProfileSymbol(Context context) {
        return context.getString(R.string.mm);
    }

    @Override
    public boolean isImperial() {
        return false;
    }
}
