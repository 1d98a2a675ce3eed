/*
 * Checked API exception emitted for non-401 HTTP errors, empty bodies and unparseable responses.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class GeneralException extends APIException {
    public GeneralException() {
        super();
    }
}
