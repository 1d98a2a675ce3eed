/*
 * Finds the first participant in a conversation whose id differs from the host id that
 * ChatCore.getHostId returns.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.util;

import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;

public class CoreUtil {

	public static ParticipantInfo findOtherUserIn(Conversation conversation) {
		String clientId = ChatCore.getHostId();
		for (ParticipantInfo user : conversation.getParticipants()) {
			if (!user.getId().equals(clientId)) {
				return user;
			}
		}
		// Reached when every participant has the host id, or when the participant list is empty.
		return null;
	}
}
