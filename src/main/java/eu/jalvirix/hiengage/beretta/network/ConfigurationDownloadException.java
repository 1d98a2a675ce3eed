/*
 * A checked exception for a failed configuration download. It carries no message or cause.
 */
package eu.jalvirix.hiengage.beretta.network;

public class ConfigurationDownloadException extends Exception {

    public ConfigurationDownloadException() {
        super();
    }

}
