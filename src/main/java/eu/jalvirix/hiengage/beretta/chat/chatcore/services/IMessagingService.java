/*
 * Operations on one conversation's messages: loading more messages, marking them read up to an id
 * or all at once, sending text or media, updating a participant activity state, and managing
 * listeners.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.MediaContent;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantStatus;

public interface IMessagingService {
	void loadMoreMessages();

	void markMessagesBeforeIdRead(long messageId);

	void markAllMessagesRead();

	void sendText(String message);

	void sendMedia(MediaContent media);

	void addListener(IMessagingServiceListener listener);

	void removeListener(IMessagingServiceListener listener);

	void updateState(ParticipantStatus.State state);
}
