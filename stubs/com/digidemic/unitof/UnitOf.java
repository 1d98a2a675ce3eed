package com.digidemic.unitof;

/**
 * Stand-in for the UnitOf unit conversion library (com.digidemic.unitof), which is not served.
 * Written from the app's callers (utils/unitConverter/ImperialConverter and
 * utils/temperatureConverter/FahrenheitConverter): each nested class keeps one value in a base
 * unit, set by a from* method and read back in another unit by a to* method, as in
 * {@code new UnitOf.Mass().fromKilograms(80).toPounds()}. Only the units the app uses are here.
 */
public class UnitOf {

    /**
     * Temperature kept in degrees Celsius.
     */
    public static class Temperature {
        private double celsius;

        public Temperature fromCelsius(double value) {
            celsius = value;
            return this;
        }

        public double toFahrenheit() {
            return celsius * 9.0 / 5.0 + 32.0;
        }
    }

    /**
     * Mass kept in kilograms.
     */
    public static class Mass {
        private static final double KG_PER_POUND = 0.45359237;
        private double kilograms;

        public Mass fromKilograms(double value) {
            kilograms = value;
            return this;
        }

        public Mass fromGrams(double value) {
            kilograms = value / 1000.0;
            return this;
        }

        public Mass fromPounds(double value) {
            kilograms = value * KG_PER_POUND;
            return this;
        }

        public double toKilograms() {
            return kilograms;
        }

        public double toGrams() {
            return kilograms * 1000.0;
        }

        public double toPounds() {
            return kilograms / KG_PER_POUND;
        }
    }

    /**
     * Length kept in metres.
     */
    public static class Length {
        private static final double METERS_PER_INCH = 0.0254;
        private double meters;

        public Length fromCentimeters(double value) {
            meters = value / 100.0;
            return this;
        }

        public Length fromMillimeters(double value) {
            meters = value / 1000.0;
            return this;
        }

        public Length fromInches(double value) {
            meters = value * METERS_PER_INCH;
            return this;
        }

        public double toCentimeters() {
            return meters * 100.0;
        }

        public double toMillimeters() {
            return meters * 1000.0;
        }

        public double toInches() {
            return meters / METERS_PER_INCH;
        }
    }

    /**
     * Speed kept in metres per second.
     */
    public static class Speed {
        private static final double METERS_PER_FOOT = 0.3048;
        private double metersPerSecond;

        public Speed fromMetersPerSecond(double value) {
            metersPerSecond = value;
            return this;
        }

        public Speed fromFeetPerSecond(double value) {
            metersPerSecond = value * METERS_PER_FOOT;
            return this;
        }

        public double toMetersPerSecond() {
            return metersPerSecond;
        }

        public double toFeetPerSecond() {
            return metersPerSecond / METERS_PER_FOOT;
        }
    }
}
