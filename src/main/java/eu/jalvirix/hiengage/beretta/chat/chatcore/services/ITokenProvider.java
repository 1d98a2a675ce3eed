/*
 * Returns a token string for the given user name.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

public interface ITokenProvider {

	String getToken(String user);

}
