/*
 * Four shot-time states, each tagged with an integer id from 0 through 3.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public enum ShotTimeStatusType {
    KO(0),
    PENDING_LIKELY_KO(1),
    PENDING_LIKELY_OK(2),
    OK(3);

    final int id;

    ShotTimeStatusType(int id) {
        this.id = id;
    }
}
