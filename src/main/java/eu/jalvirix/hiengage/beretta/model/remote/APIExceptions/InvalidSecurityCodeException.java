/*
 * APIException subtype with no state, matched by its exact class.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class InvalidSecurityCodeException extends APIException {
}
