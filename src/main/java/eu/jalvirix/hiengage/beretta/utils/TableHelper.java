/*
 * Declares a class with no fields or methods.
 */
package eu.jalvirix.hiengage.beretta.utils;

public class TableHelper {

}
