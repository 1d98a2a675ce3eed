/*
 * Wraps a reply whose payload is a list of ShootingDay. getResponse returns the list as parsed,
 * possibly null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShootingDay;

import java.util.List;

public class DailyResponseModel extends GenericCachedResponseModel {
    List<ShootingDay> response;
    public List<ShootingDay> getResponse() {
        return response;
    }
}
