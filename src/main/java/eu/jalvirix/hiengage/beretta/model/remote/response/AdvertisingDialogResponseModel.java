/*
 * Carries the reply for an advertising dialog: a Response with text, link and target fields, plus
 * a Banner whose secure address Gson reads from either secure_url or secureUrl.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public class AdvertisingDialogResponseModel extends GenericCachedResponseModel {
    public Response response;

    /**
     * Sets only the inherited success flag, which leaves response null.
     */
    public AdvertisingDialogResponseModel(Boolean success) {
        this.success = success;
    }

    public static class Response {
        public Long id;
        public String description;
        public String actionType;
        public String title;
        public String homepage;
        public String target;
        public String name;
        public Drawable image;
        public Banner banner;
    }

    public class Banner {
        public String url;
        @SerializedName(value = "secure_url", alternate = "secureUrl")
        public String secureUrl;
    }
}
