/*
 * APIException subtype with no message, so callers can only tell it apart by type.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class AuthException extends APIException{
    public AuthException() {
        super();
    }
}
