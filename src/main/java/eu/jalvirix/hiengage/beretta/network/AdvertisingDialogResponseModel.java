/*
 * Holds an advertising dialog result: success and cached flags, an error string, and a response
 * describing the ad with an optional banner. All fields are public and mutable. The
 * package-private constructor sets only success.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public class AdvertisingDialogResponseModel {

    public boolean cached;
    public Response response;
    public String error;
    public Boolean success;

    AdvertisingDialogResponseModel(Boolean mSuccess) {
        success = mSuccess;
    }

    public static class Response{
        public Long id;
        public String actionType;
        public Drawable image;
        public Banner banner;
        public String name;
        public String title;
        public String description;
        public String target;
        public String homepage;
    }

    /**
     * A non-static inner class, so it needs an enclosing AdvertisingDialogResponseModel.
     */
    public class Banner{
        public String url;
        /**
         * Binds from either the secure_url or the secureUrl JSON key.
         */
        @SerializedName(value = "secure_url", alternate = {"secureUrl"})
        public String secureUrl;


    }
}
