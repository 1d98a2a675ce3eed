/*
 * Holds a store locator reply with a success flag, an error text and the locator data, all read
 * through getters.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.storelocator.StoreGsonModel;

public class GetTavResponse {

    Boolean success;
    String error;
    StoreGsonModel locatorData;

    public Boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public StoreGsonModel getLocatorData() { return locatorData; }
}
