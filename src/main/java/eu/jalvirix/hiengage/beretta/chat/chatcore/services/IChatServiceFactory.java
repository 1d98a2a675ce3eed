/*
 * Hands out the chat services: the conversations service, a messaging service for a given
 * conversation, and the notification service.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;

public interface IChatServiceFactory {
	IConversationsService getConversationsService();

	IMessagingService getMessagingService(Conversation conversation);

	INotificationService getNotificationService();
}
