/*
 * Checked APIException subtype with no fields; only its class distinguishes it.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class CardAlreadyAssociatedException extends APIException {
}
