/*
 * Keeps start and end dates as server-format strings and parses them again on each getter call
 * through GenericUtils.server_date_format.
 */
package eu.jalvirix.hiengage.beretta.network.kpi;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.util.Date;

public class KpiDateRange {
    public String start_date;
    public String end_date;

    public Date getEnd_date() {
        // A parse failure prints the stack trace and falls through to null, so callers must handle
        // a null date.
        try {
            return GenericUtils.server_date_format.parse(end_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Date getStart_date() {
        try {
            return GenericUtils.server_date_format.parse(start_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
