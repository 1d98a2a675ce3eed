/*
 * Stateless APIException subtype, identified purely by its class.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class ShooterAlreadyTrainerException extends APIException {
}
