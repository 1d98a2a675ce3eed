/*
 * Field-less APIException subtype identified solely by its class.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class UserNotFoundException extends APIException {
}
