/*
 * Registers a user id together with a device token.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

public interface INotificationService {

	void register(String userId, String deviceToken);

}
