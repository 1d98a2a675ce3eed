/*
 * Calls a chat screen accepts from its presenter. MessagingPresenter uses only addMessages and the
 * three notify methods; it never calls the typing, availability or info methods.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Message;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantStatus;

import java.util.List;

public interface MessagingView {

    void addMessages(List<Message> messages);
    void updateTypingState(ParticipantStatus status);
    void updateAvailabilityState(ParticipantStatus status);
    void notifyConversationUnavailable();
    void notifyCanFetchLater();
    void notifySendingFailed();
    void showConversationInfo(Conversation conversation);
}
