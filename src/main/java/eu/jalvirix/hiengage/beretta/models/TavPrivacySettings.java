package eu.jalvirix.hiengage.beretta.models;

/**
 * Privacy settings of the user for a TAV shooting zone
 */
public class TavPrivacySettings {
    public Integer id; // Tav shooting zone ID
    public String zone_name; // The shooting zone name
    public Boolean privacyMarketingShowName; // Whether or not the user's name may be shown
    /**
     * No description has been given for this field.
     */
    public String url;

    public TavPrivacySettings(Integer id, String zone_name, Boolean privacyMarketingShowName, String url) {
        this.id = id;
        this.zone_name = zone_name;
        this.privacyMarketingShowName = privacyMarketingShowName;
        this.url = url;
    }
}
