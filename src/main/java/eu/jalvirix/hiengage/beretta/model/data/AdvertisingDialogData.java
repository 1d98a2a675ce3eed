package eu.jalvirix.hiengage.beretta.model.data;

import android.graphics.drawable.Drawable;

import eu.jalvirix.hiengage.beretta.model.remote.response.AdvertisingDialogResponseModel;

/**
 * What the advertising dialog shows, copied from the server's advertising response (the image is
 * the banner the app downloaded).
 */
public class AdvertisingDialogData {

    private Long id;
    private String name;
    private String description;
    private String actionType;
    private String homePage;
    private Drawable image;

    /**
     * Values are taken once, here; the Drawable is the same object the response holds, so changes
     * to its state or bounds show through both.
     */
    public AdvertisingDialogData(AdvertisingDialogResponseModel.Response response) {
        this.id = response.id;
        this.name = response.name;
        this.description = response.description;
        this.actionType = response.actionType;
        this.homePage = response.homepage;
        this.image = response.image;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The action type of the advertising, e.g. "Web".
     */
    public String getActionType() {
        // Compared against literal strings such as "Web", so the case of the server's value
        // matters.
        return actionType;
    }

    public String getHomePage() {
        return homePage;
    }

    public Drawable getImage() {
        return image;
    }
}
