/*
 * APIException subtype with no message or cause; only its type carries meaning.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class GeneralException extends APIException{
    public GeneralException() {
        super();
    }
}
