/*
 * Holds an id and a name; getCardType derives the card type from the name through
 * CardType.fromString on every call.
 */
package eu.jalvirix.hiengage.beretta.models;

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
