/*
 * Loads the conversation list for registered listeners and manages those listeners.
 * getOtherParticipant returns the participant in a conversation who is not the host user.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;

public interface IConversationsService {
	void loadConversations();

	void addListener(IConversationsServiceListener listener);

	void removeListener(IConversationsServiceListener listener);

	ParticipantInfo getOtherParticipant(Conversation conversation);
}
