/*
 * Checked base exception without message or cause, extended by the API failure types.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class APIException extends Exception {
    public APIException() {
    }
}
