/*
 * Message-less APIException subtype, recognized by callers through its type alone.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class NetworkException extends APIException{

    public NetworkException() {
        super();
    }
}
