/*
 * Holds the month being shown, which defaults to the time of creation, the counts of shown and
 * total sessions, and a table of per-day boolean flags keyed by string.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.Date;
import java.util.Hashtable;

/**
 * Model class to store various info about imported session calendar.
 */
public class ImportSessionCalendarModel {
    private Date currentMonth = new Date();
    
    public Long currentlyShownSessionsCount;
    public Long totalSessionsCount;
    public Hashtable<String,Boolean> gestGareDays = new Hashtable<>(); 
    
    public Date getCurrentMonth() {

        return currentMonth;
    }
    public void setCurrentMonth(Date currentMonth) {

        this.currentMonth = currentMonth;
    }
}
