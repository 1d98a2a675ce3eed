/*
 * Calls the conversations presenter makes on its screen: replace the whole list, show a load
 * error, or update one row.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;

import java.util.List;

public interface ConversationsView {

    void showConversations(List<Conversation> conversation);
    void showConversationsError();
    void updateConversation(Conversation conversation);
}
