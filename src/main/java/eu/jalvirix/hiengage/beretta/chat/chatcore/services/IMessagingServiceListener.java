/*
 * Callbacks from a messaging service that report a messaging error, a batch of received messages,
 * or a participant's changed activity state.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

import eu.jalvirix.hiengage.beretta.chat.chatcore.error.MessagingError;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Message;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantStatus;

import java.util.List;

public interface IMessagingServiceListener {
	void onMessagingError(MessagingError error);
	void onMessagesReceived(List<Message> messages);
	void onParticipantStatusChanged(ParticipantStatus base);
}
