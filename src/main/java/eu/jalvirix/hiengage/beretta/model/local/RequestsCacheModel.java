/*
 * Holds one cached HTTP exchange: the space-stripped request key, the response text, a database id
 * and the time it was last written. Expiry uses one static EXPIRATION_TIME for every instance, set
 * through setExpirationTime, and -1 means rows never expire.
 */
package eu.jalvirix.hiengage.beretta.model.local;

import java.util.Calendar;

public class RequestsCacheModel {

    /**
     * Shared by all instances; -1 disables expiry.
     */
    public static long EXPIRATION_TIME = -1;
    Long id;
    String request;
    String response;
    Long lastUpdate;

    /**
     * Used for new rows: id stays null so the database assigns it on insert.
     */
    public RequestsCacheModel(String request, String response, Long lastUpdate) {
        this.request = request;
        this.response = response;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Full constructor used when reading rows back with their id.
     */
    public RequestsCacheModel(Long id, String request, String response, Long lastUpdate) {
        this.id = id;
        this.request = request;
        this.response = response;
        this.lastUpdate = lastUpdate;
    }

    public RequestsCacheModel() {
    }

    /**
     * Strictly greater than: with EXPIRATION_TIME 60000 and a row written 60001 ms ago, it is
     * expired, while at exactly 60000 ms it is not.
     */
    public boolean isExpired() {
        return (EXPIRATION_TIME != -1) &&
                (Calendar.getInstance().getTimeInMillis() - lastUpdate > EXPIRATION_TIME);
    }

    public static void setExpirationTime(long expirationTime) {
        EXPIRATION_TIME = expirationTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
