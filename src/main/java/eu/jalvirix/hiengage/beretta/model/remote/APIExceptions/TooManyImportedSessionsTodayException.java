/*
 * APIException subtype with no fields that callers recognise by its class.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class TooManyImportedSessionsTodayException extends APIException {
}
