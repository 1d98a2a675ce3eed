/*
 * Holds one Store in a final field and has no other behavior.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

public class StoreInfo {
    final Store store;

    public StoreInfo(Store store) {
        this.store = store;
    }
}
