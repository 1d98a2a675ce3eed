package eu.jalvirix.hiengage.beretta.model.data;

import java.util.Calendar;

/**
 * Holds the fields of one diagnostic result.
 */
public class Diagnostic {

    /**
     * Problem found
     */
    private String problem;

    /**
     * Date when the diagnostic was performed
     */
    private Calendar date;

    /**
     * user input
     */
    private String user;

    private int field;

    private String tav;

    private long id;

}
