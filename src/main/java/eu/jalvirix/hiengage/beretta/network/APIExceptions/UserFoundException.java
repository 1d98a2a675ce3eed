/*
 * APIException subtype with no message or cause; only its type tells it apart.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class UserFoundException extends APIException{
    public UserFoundException() {
        super();
    }
}
