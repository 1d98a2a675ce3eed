/*
 * Actions a conversations screen reports to its presenter: a row was chosen, or a reset was asked
 * for.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;

public interface ConversationsViewOutput {

    void conversationSelected(Conversation conversation);
    void chatResetRequested(Context context, String uid);
}
