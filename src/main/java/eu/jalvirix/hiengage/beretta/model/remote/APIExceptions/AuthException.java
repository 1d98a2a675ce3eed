/*
 * Checked API exception that the callbacks emit when the server answers HTTP 401.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class AuthException extends APIException {
    public AuthException() {
        super();
    }
}
