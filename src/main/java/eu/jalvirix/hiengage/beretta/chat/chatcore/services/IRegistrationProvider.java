/*
 * Registers a user from a name and an information string, returning a string.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

public interface IRegistrationProvider {

	String register(String userName, String userInformation);

}
