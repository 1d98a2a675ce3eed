/*
 * Lists five-position layouts as pattern strings, where in the constant names' terms "|" is a
 * single and a bracket pair is a double. Each _SIM constant uses braces where its plain twin uses
 * square brackets. fromString maps a stored pattern back to its constant.
 */
package eu.jalvirix.hiengage.beretta.models.series;

@SuppressWarnings( "unused" )
public enum CompakDoublesConfiguration {

    DEFAULT(""),

    FIVE_SINGLES("|||||"),
    DOUBLE_THREE_SINGLES("[]|||"),
    DOUBLE_THREE_SINGLES_SIM("{}|||"),
    TWO_DOUBLES_ONE_SINGLE("[][]|"),
    TWO_DOUBLES_ONE_SINGLE_SIM("{}{}|"),
    SINGLE_DOUBLE_TWO_SINGLES("|[]||"),
    SINGLE_DOUBLE_TWO_SINGLES_SIM("|{}||"),
    SINGLE_TWO_DOUBLES("|[][]"),
    SINGLE_TWO_DOUBLES_SIM("|{}{}"),
    TWO_SINGLES_DOUBLES_SINGLE("||[]|"),
    TWO_SINGLES_DOUBLES_SINGLE_SIM("||{}|"),
    THREE_SINGLES_DOUBLE("|||[]"),
    THREE_SINGLES_DOUBLE_SIM("|||{}"),
    DOUBLE_SINGLE_DOUBLE("[]|[]"),
    DOUBLE_SINGLE_DOUBLE_SIM("{}|{}");


    final String description;


    public String getDescription() {
        return description;
    }

    CompakDoublesConfiguration(String description) {
        this.description = description;
    }


	public static CompakDoublesConfiguration fromString( String text )
	{
        if(text == null)
        {
            return DEFAULT;
        }

        for( CompakDoublesConfiguration type : CompakDoublesConfiguration.values()) {
            // The match is exact and case-sensitive: "[]|||" gives DOUBLE_THREE_SINGLES, and ""
            // matches DEFAULT itself.
            if( type.description.equals( text )) {
                return type;
            }
        }
        // Any unrecognised pattern falls back to DEFAULT rather than failing.
        return DEFAULT;
    }
}
