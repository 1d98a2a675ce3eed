/*
 * Listens to events of one conversation for TwilioMessagingService. Each added message is
 * converted, with the user list resolving the author, and appended through addMessage; messages
 * that fail conversion are logged and dropped. A synchronization change that reaches METADATA or
 * ALL tells the service the conversation is synchronized. Edits, deletions, participant changes
 * and typing events are only logged.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners;

import android.util.Log;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationListener;
import com.twilio.conversations.Message;
import com.twilio.conversations.Participant;

import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.UserListProviderService;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.TwilioMessagingService;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.converters.MessageConverter;

/**
 * channel event listener
 */

public class TwilioChannelListener implements ConversationListener {

    private static final String TAG = TwilioChannelListener.class.getSimpleName();

    private final TwilioMessagingService mService;
    private final UserListProviderService mUserListProviderService;

    public TwilioChannelListener(TwilioMessagingService service, UserListProviderService userListProviderService) {
        mService = service;
        mUserListProviderService = userListProviderService;
    }

    @Override
    public void onMessageAdded(Message message) {
        Log.d(TAG, "message added " + message.getDateCreated());
        // The fully qualified name keeps the chat-core model apart from the imported Twilio
        // Message type.
        eu.jalvirix.hiengage.beretta.chat.chatcore.models.Message messageModel = MessageConverter.getMessage(
                message, mUserListProviderService);
        // getMessage returns null when the author is not in the user list, the date is missing, or
        // there is neither a body nor usable media. Such messages never reach the service.
        if (messageModel != null) {
            mService.addMessage(messageModel);
        } else {
            Log.e(TAG, "conversion failed");
        }
    }

    @Override
    public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {
        // Edits are not passed on, so the service learns nothing of a changed body.
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onMessageDeleted(Message message) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onParticipantAdded(Participant participant) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onParticipantUpdated(Participant participant, Participant.UpdateReason updateReason) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onParticipantDeleted(Participant participant) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onTypingStarted(Conversation conversation, Participant participant) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onTypingEnded(Conversation conversation, Participant participant) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onSynchronizationChanged(Conversation channel) {
        Log.d(TAG, " " + channel.getSynchronizationStatus()
                .toString());
        // Both statuses trigger the call, so a conversation that reports METADATA and later ALL
        // notifies the service twice. Any other status is ignored.
        if (channel.getSynchronizationStatus() == Conversation.SynchronizationStatus.ALL
                || channel.getSynchronizationStatus() == Conversation.SynchronizationStatus.METADATA) {
            mService.onChannelSynchronized(channel);
        }
    }
}
