/*
 * Callbacks from a conversations service, delivering a full list of conversations, a core error,
 * or a change to one conversation.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

import eu.jalvirix.hiengage.beretta.chat.chatcore.error.CoreError;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;

import java.util.List;

public interface IConversationsServiceListener {
	void onConversationsReceived(List<Conversation> conversations);
	void onCoreError(CoreError error);
	void onConversationChanged(Conversation conversation);
}
