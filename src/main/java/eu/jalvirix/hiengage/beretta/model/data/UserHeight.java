/*
 * Holds a height in both feet-and-inches and centimeters, and each constructor fills in the form
 * it was not given so the getters and formatters only read stored fields. Built from centimeters,
 * feet and inches are whole numbers floored from the converted total. Built from feet and inches,
 * centimeters are computed exactly. A third constructor parses text shaped like 5' 11'' into the
 * same fields.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.Locale;

public class UserHeight {

    /**
     * Feet and inches hold whole numbers after every constructor, so the int casts in the getters
     * lose nothing.
     */
    private double feet;
    private double inches;
    private double centimeters;


    public UserHeight(int feet, int inches) {
        this.feet = feet;
        this.inches = inches;
        this.centimeters = convertFeetAndInchesToCentimeter(feet, inches);
    }

    public UserHeight(double centimeters) {
        this.feet = getFeetPartFromCentimeters(centimeters);
        this.inches = getInchesPartFromCentimeters(centimeters);
        this.centimeters = centimeters;
    }

    private static double getFeetPartFromCentimeters(double centimeters) {
        if (String.valueOf(centimeters) == null || String.valueOf(centimeters).trim().length() == 0) {
            return 0;
        } else {
            // Total inches are split into whole feet and a floored remainder; 180 cm gives 70.87
            // inches, which is 5 feet.
            double inches = (centimeters / 2.54);
            double feet = Math.floor(inches / 12);
            double inche = Math.floor(inches - (feet * 12));
            return feet;
        }
    }

    private static double getInchesPartFromCentimeters(double centimeters) {
        if (String.valueOf(centimeters) == null || String.valueOf(centimeters).trim().length() == 0) {
            return 0;
        } else {
            double inches_total = (centimeters / 2.54);
            double feet = Math.floor(inches_total / 12);
            // For 180 cm, 70.87 - 60 = 10.87 floors to 10 inches, giving 5' 10'' and dropping the
            // fraction.
            double inches = Math.floor(inches_total - (feet * 12));
            return inches;
        }
    }

    public UserHeight(String feet_and_inches) {

        // Feet are the digits before the first single quote, and inches sit between that quote and
        // the first pair of quotes, so "5' 11''" yields 5 and " 11", which trims to 11. Text
        // without the quotes, or with non-numeric parts, throws from substring or parseInt.
        this.feet = Integer.parseInt(feet_and_inches.substring(0, feet_and_inches.indexOf("'")));
        String inchesStr = feet_and_inches.substring(feet_and_inches.indexOf("'") + 1, feet_and_inches.indexOf("''"));

        this.inches = Integer.parseInt(
                feet_and_inches.substring(feet_and_inches.indexOf("'") + 1, feet_and_inches.indexOf("''")).trim()
        );

        // The parsed parts are converted back, so 5' 11'' gives 152.4 + 27.94 = 180.34 cm.
        this.centimeters = convertFeetAndInchesToCentimeter(feet, inches);
    }

    public int getFeet() {
        return (int) feet;
    }

    public int getInches() {
        return (int) inches;
    }

    public String getFeetAndInchesString() {
        return String.format(
                "%d' %d''"
                , (int) feet
                , (int) inches
                , Locale.getDefault()
        );
    }

    public String getCentimetersString() {
        // "%.2f" formats with the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", centimeters);
    }

    /**
     * Convert the cm value passed as parameter into ft e inch
     */
    private static String convertCentimeterToFeetAndInches(double centimeters) {
        double feet, inches_total;
        if (String.valueOf(centimeters) == null || String.valueOf(centimeters).trim().length() == 0) {
            feet = 0.F;
            inches_total = 0.F;
        } else {
            inches_total = (centimeters / 2.54);
            feet = Math.floor(inches_total / 12f);
            inches_total = Math.floor(inches_total - (feet * 12f));
        }
        return String.format(
                "%d' %d''"
                , (int) feet
                , (int) inches_total
                , Locale.getDefault()
        );
    }

    private static double convertFeetAndInchesToCentimeter(double feet, double inches) {
        // 30.48 is 12 × 2.54, the number of centimeters in one foot; for example, 5 ft 10 in gives
        // 152.4 + 25.4 = 177.8 cm.
        return (feet * 30.48) + (inches * 2.54);
    }

}
