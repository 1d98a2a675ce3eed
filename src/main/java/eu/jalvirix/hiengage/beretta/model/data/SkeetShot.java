/*
 * Lists four shot kinds, SINGLE, DOUBLE1, DOUBLE2 and TOTAL, with no attached data or behavior.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public enum SkeetShot {
    SINGLE,
    DOUBLE1,
    DOUBLE2,
    TOTAL
}
