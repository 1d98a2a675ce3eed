/*
 * Parses a daily-data response: a list of ShootingDay entries plus an error string. Both fields
 * may be null.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShootingDay;

import java.util.List;

public class DailyResponseModel {

    String error;

    List<ShootingDay> response;

    public List<ShootingDay> getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }
}
