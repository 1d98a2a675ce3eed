/*
 * Field-less APIException subtype, distinguished from the others only by its class.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class InvalidAssociationCodeException extends APIException {
}
