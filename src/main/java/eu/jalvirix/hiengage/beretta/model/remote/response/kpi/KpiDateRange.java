/*
 * Keeps a date range as server strings and parses each end on request with the shared
 * GenericUtils.server_date_format.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.kpi;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.util.Date;

public class KpiDateRange {
    public String end_date, start_date;

    /**
     * A string the format cannot parse prints a stack trace and yields null, so callers must
     * handle a null Date; getStart_date behaves the same way.
     */
    public Date getEnd_date() {
        try {
            return GenericUtils.server_date_format.parse(this.end_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Date getStart_date() {
        try {
            return GenericUtils.server_date_format.parse(this.start_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
