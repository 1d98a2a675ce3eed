/*
 * APIException subtype without fields, so its class is its only meaning.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class NothingToUpdateException extends APIException {
}
