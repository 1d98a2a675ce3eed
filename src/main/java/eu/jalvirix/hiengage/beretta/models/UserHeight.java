/*
 * Stores one height as feet, inches and centimetres, computing at construction whichever form was
 * not given. The constructors take whole feet and inches, a centimetre value, or text such as "5'
 * 10''". The integer getters drop any fraction, and the string getters format the stored values.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.util.Locale;

public class UserHeight
{
    private double feet;
    private double inches;
    private double centimeters;

    public UserHeight( int feet, int inches )
    {
        this.feet = feet;
        this.inches = inches;
        // Uses 30.48 cm per foot and 2.54 cm per inch, so 5 ft 10 in gives 152.4 + 25.4 = 177.8
        // cm.
        this.centimeters = convertFeetAndInchesToCentimeter( feet, inches );
    }

    public UserHeight( double cm )
    {
        this.feet = getFeetPartFromCentimeters( cm );
        this.inches = getInchesPartFromCentimeters( cm );
        this.centimeters = cm;
    }

    /**
     * For "5' 10''" the first quote is at index 1 and the double quote at index 5, so feet is "5"
     * and inches is " 10" trimmed to 10. Feet is not trimmed, so a space before the quote makes
     * parseInt throw NumberFormatException.
     */
    public UserHeight(String s) {
        this.feet = Integer.parseInt(s.substring(0, s.indexOf("'")));
        String inch = s.substring(s.indexOf("'") + 1, s.indexOf("''"));
        this.inches = Integer.parseInt(s.substring(s.indexOf("'") + 1, s.indexOf("''")).trim());
        this.centimeters = convertFeetAndInchesToCentimeter( feet, inches );
    }

    private static double getFeetPartFromCentimeters( double cm )
    {
        double feet = 0;

        if(String.valueOf(cm) != null && String.valueOf( cm ).trim().length() != 0) {
            // 180 cm is about 70.87 inches, and 70.87 / 12 floored gives 5 feet.
            double inches = cm / 2.54;
            feet = Math.floor( inches / 12 );
            inches -= 12 * feet;
        }

        return feet;
    }

    private static double getInchesPartFromCentimeters( double cm )
    {
        double inches = 0;

        if(String.valueOf( cm ) != null && String.valueOf( cm ).trim().length() != 0)
        {
            inches = cm / 2.54;
            // Keeps the inches left after whole feet, floored: 180 cm gives 70.87 - 60 = 10.87, so
            // 10.
            inches = Math.floor( inches - 12 * Math.floor( inches / 12 ) );
        }

        return inches;
    }

    public int getFeet()
    {
        return ( int ) feet;
    }

    public int getInches()
    {
        return ( int ) inches;
    }

    public String getFeetAndInchesString()
    {
        // Produces the same "5' 10''" shape that the String constructor parses.
        return String.format( "%d' %d''", ( int ) feet, ( int ) inches, Locale.getDefault() );
    }

    public String getCentimetersString()
    {
        // Formats with two decimals in the default locale, so the separator can be a comma.
        return String.format( "%.2f", centimeters );
    }

    private static String convertCentimeterToFeetAndInches( double cm )
    {
        double feet = 0;
        double inches = 0;

        if(String.valueOf( cm ) != null && String.valueOf( cm ).trim().length() != 0)
        {
            inches = cm / 2.54;
            feet = Math.floor( inches / 12 );
            inches = Math.floor( inches - 12 * feet );
        }

        return String.format( "%d' %d''", ( int ) feet, ( int ) inches, Locale.getDefault() );
    }

    private static double convertFeetAndInchesToCentimeter( double feet, double inches )
    {
        return feet * 30.48 + inches * 2.54;
    }
}
