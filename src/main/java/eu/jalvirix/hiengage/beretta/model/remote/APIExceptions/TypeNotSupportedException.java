/*
 * Field-less APIException subtype, distinguished from the others only by its type.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class TypeNotSupportedException extends APIException {
}
