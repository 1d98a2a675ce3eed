/*
 * APIException subtype carrying no message; its class is its only information.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class MissingDataException extends APIException{

    public MissingDataException() {
        super();
    }
}
