/*
 * Store-locator reply with a success flag, an error message and the locator data; isSuccess
 * returns null if the flag was absent.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.storelocator.StoreGsonModel;

public class GetTavResponse {

    String error;
    Boolean success;
    StoreGsonModel locatorData;

    public Boolean isSuccess(){
     return success;
    }

    public String getError(){
        return error;
    }

    public StoreGsonModel getLocatorData(){
        return locatorData;
    }
}
