/*
 * Four shot-time statuses, each holding an int id from 0 to 3.
 */
package eu.jalvirix.hiengage.beretta.models;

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
