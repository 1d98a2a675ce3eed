/*
 * Holds three nullable Boolean privacy flags for an account, all set together by the constructor
 * and kept as public mutable fields.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class AccountPrivacySettings {
    public Boolean privacyMarketing;
    public Boolean privacyProfiling;
    public Boolean privacyShowName;

    public AccountPrivacySettings(Boolean privacyMarketing, Boolean privacyProfiling, Boolean privacyShowName) {
        this.privacyMarketing = privacyMarketing;
        this.privacyProfiling = privacyProfiling;
        this.privacyShowName = privacyShowName;
    }
}
