package eu.jalvirix.hiengage.beretta.storelocator;

/**
 * Something shown in the store list and in the map info window: a title, an address and the number
 * it carries on the map.
 */
public interface Addressable {
    String getTitle();

    String getAddress();

    /**
     * The map number as text; may be empty when the store carries no number.
     */
    String getIndex();
}
