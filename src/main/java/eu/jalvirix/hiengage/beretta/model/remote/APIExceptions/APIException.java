/*
 * Root checked exception for API failures; it carries no message or cause.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class APIException extends Exception {
}
