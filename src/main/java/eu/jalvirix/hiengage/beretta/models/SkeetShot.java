/*
 * Lists the skeet shot kinds: a single, the first and second shot of a double, and a total.
 */
package eu.jalvirix.hiengage.beretta.models;

public enum SkeetShot {
    SINGLE,
    DOUBLE1,
    DOUBLE2,
    TOTAL;
}
