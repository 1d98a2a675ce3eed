/*
 * Stateless APIException subtype that callers match on its type alone.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class MissingDataException extends APIException {
}
