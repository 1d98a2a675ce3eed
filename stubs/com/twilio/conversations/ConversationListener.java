package com.twilio.conversations;

/**
 * Stands in for the Twilio Conversations SDK's per-conversation event listener. The in-process
 * stand-in reports onMessageAdded and onSynchronizationChanged.
 */
public interface ConversationListener {

    void onMessageAdded(Message message);

    void onMessageUpdated(Message message, Message.UpdateReason reason);

    void onMessageDeleted(Message message);

    void onParticipantAdded(Participant participant);

    void onParticipantUpdated(Participant participant, Participant.UpdateReason reason);

    void onParticipantDeleted(Participant participant);

    void onTypingStarted(Conversation conversation, Participant participant);

    void onTypingEnded(Conversation conversation, Participant participant);

    void onSynchronizationChanged(Conversation conversation);
}
