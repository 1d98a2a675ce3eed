/*
 * Field-less APIException subtype whose identity comes solely from its class.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class FeatureAlreadyUnlockedException extends APIException {
}
