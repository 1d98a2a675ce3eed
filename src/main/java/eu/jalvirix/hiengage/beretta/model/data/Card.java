/*
 * Card record holding a code, an NFC code, a creation-time string and type and zone objects. Only
 * the id has a setter. getCode never returns null, and getCardType returns null when no
 * shootingCardType is set, otherwise it delegates to that object.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class Card {

    private Long id;
    private String code;
    private String nfc_code;
    private String createdAt;
    private ShootingCardType shootingCardType;
    private ShootingDayZone shootingCardZone;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code != null ? code : "";
    }

    public ShootingDayZone getShootingCardZone() {
        return shootingCardZone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getNfc_code() {
        return nfc_code;
    }

    public CardType getCardType() {
        return shootingCardType != null ? shootingCardType.getCardType() : null;
    }
}
