/*
 * Checked API exception that the callbacks emit when the HTTP call fails in transport.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class NetworkException extends APIException {
    public NetworkException() {
        super();
    }
}
