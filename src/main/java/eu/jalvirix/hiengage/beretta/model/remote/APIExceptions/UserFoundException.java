/*
 * APIException subtype without state that callers match by its exact class.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class UserFoundException extends APIException {
}
