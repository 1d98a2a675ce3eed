/*
 * Stateless APIException subtype carrying no data beyond its class.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class UserAlreadyTrainerException extends APIException {
}
