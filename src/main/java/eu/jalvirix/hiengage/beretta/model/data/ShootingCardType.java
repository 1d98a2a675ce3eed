/*
 * Holds a card type's id and name. getCardType derives the type from name on each call, ignoring
 * the cardType field.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class ShootingCardType {
    Long id;
    String name;
    CardType cardType;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CardType getCardType() {
        return CardType.fromString(name);
    }
}
