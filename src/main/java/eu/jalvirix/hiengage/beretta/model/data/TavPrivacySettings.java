/*
 * Plain holder with four public fields: an id, a zone name, a marketing show-name flag and a URL.
 * The constructor fills them, and callers read or write them directly, since there are no
 * accessors.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class TavPrivacySettings {

    public Integer id;
    public String zone_name;
    public Boolean privacyMarketingShowName;
    public String url;

    public TavPrivacySettings(Integer id, String zone_name, Boolean privacyMarketingShowName, String url) {
        this.id = id;
        this.zone_name = zone_name;
        this.privacyMarketingShowName = privacyMarketingShowName;
        this.url = url;
    }

}
