/*
 * Entity for one cached request/response pair, holding the row id and the epoch-millisecond time
 * of the last write. Expiry is judged against one static window shared by every instance, which
 * setExpirationTime sets.
 */
package eu.jalvirix.hiengage.beretta.storage;

import java.util.Calendar;

public class RequestsCacheModel {

    Long id;

    String request;
    String response;
    Long lastUpdate;

    /**
     * Window in milliseconds, where -1 means nothing expires; because it is static, changing it
     * reclassifies rows that are already stored.
     */
    public static long EXPIRATION_TIME = -1;

    public RequestsCacheModel(String request, String response, Long lastUpdate) {
        this.request = request;
        this.response = response;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Constructor the DAO uses when reading rows back; the three-argument form leaves id null so
     * that insert assigns it.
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
     * True when more than EXPIRATION_TIME ms have passed since lastUpdate; with a 60000 window, a
     * row written 60001 ms ago is expired and one written exactly 60000 ms ago is not. lastUpdate
     * is unboxed here, so it must be non-null once a window is set.
     */
    public boolean isExpired() {

        if(EXPIRATION_TIME==-1)
            return false;

        long nowDate = Calendar.getInstance().getTimeInMillis();
        long diff = nowDate - this.lastUpdate;

        if(diff > EXPIRATION_TIME)
            return true;
        else
            return false;
    }

    public static void setExpirationTime(long cacheable_time_ms) {
        EXPIRATION_TIME = cacheable_time_ms;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRequest() {
        return this.request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return this.response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Long getLastUpdate() {
        return this.lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
