/*
 * Groups an account's privacy settings with a list of per-item privacy settings; the fields are
 * package-private and have no getters, so only code in this package reads them.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.List;

public class PrivacySettingsModel {

    AccountPrivacySettings accountPrivacySettings;
    List<TavPrivacySettings> tavPrivacySettings;

    public PrivacySettingsModel(AccountPrivacySettings accountPrivacySettings, List<TavPrivacySettings> tavPrivacySettings) {
        this.accountPrivacySettings = accountPrivacySettings;
        this.tavPrivacySettings = tavPrivacySettings;
    }
}
