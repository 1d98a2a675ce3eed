/*
 * APIException subtype without message; catch blocks tell it apart by type alone.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class InvalidSecurityCodeException extends APIException{

    public InvalidSecurityCodeException() {
        super();
    }
}
