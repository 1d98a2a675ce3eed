/*
 * Checked exception extending Exception directly, so a catch of APIException does not catch it.
 */
package eu.jalvirix.hiengage.beretta.model.remote.APIExceptions;

public class ConfigurationDownloadException extends Exception {
}
