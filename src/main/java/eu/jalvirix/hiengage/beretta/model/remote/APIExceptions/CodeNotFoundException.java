/*
 * Field-less APIException subtype that callers tell apart by its class alone.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class CodeNotFoundException extends APIException {
}
