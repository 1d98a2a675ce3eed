/*
 * Listens to client-wide Conversations events for ChatClientProviderService. Only the two token
 * lifetime events reach the service. Every other event, including errors, connection changes and
 * push notification callbacks, is only logged, and the listener keeps no state of its own.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners;

import android.util.Log;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.ConversationsClientListener;
import com.twilio.conversations.User;
import com.twilio.util.ErrorInfo;

import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices.ChatClientProviderService;

public class ChatClientCallbackListener implements ConversationsClientListener {

    private static final String TAG = ChatClientCallbackListener.class.getSimpleName();

    /**
     * Used only by the two token callbacks at the end of the class.
     */
    private final ChatClientProviderService mService;

    public ChatClientCallbackListener(ChatClientProviderService service) {
        mService = service;
    }

    @Override
    public void onConversationAdded(Conversation conversation) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onConversationUpdated(Conversation conversation, Conversation.UpdateReason updateReason) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onConversationDeleted(Conversation conversation) {
        Log.e(TAG, "didn't handle ");
    }

    @Override
    public void onConversationSynchronizationChange(Conversation conversation) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Client errors are only logged. Nothing is retried or reported to the service from here.
        Log.e(TAG, "didn't handle : " + errorInfo.toString());
    }

    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onUserSubscribed(User user) {
        Log.d(TAG, "didn't handle : " + user.getIdentity());
    }

    @Override
    public void onUserUnsubscribed(User user) {
        Log.d(TAG, "didn't handle : " + user.getIdentity());
    }

    @Override
    public void onClientSynchronization(ConversationsClient.SynchronizationStatus synchronizationStatus) {
        // Synchronization progress of the client is logged but does not drive any step in this
        // listener.
        Log.d(TAG, "didn't handle  " + synchronizationStatus.toString());
    }

    @Override
    public void onNewMessageNotification(String s, String s1, long l) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onAddedToConversationNotification(String s) {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onRemovedFromConversationNotification(String s) {
        Log.e(TAG, "didn't handle ");
    }

    @Override
    public void onNotificationSubscribed() {
        Log.d(TAG, "didn't handle ");
    }

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {
        // A failed push registration is only logged, so the service is not told that notifications
        // are unavailable.
        Log.e(TAG, "didn't handle : " + errorInfo.toString());
    }

    @Override
    public void onConnectionStateChange(ConversationsClient.ConnectionState connectionState) {
        // Connection state changes, disconnects included, have no effect beyond the log line.
        Log.d(TAG, "didn't handle  " + connectionState.toString());
    }

    @Override
    public void onTokenExpired() {
        Log.d(TAG, "");
        // The expiry is forwarded unchanged, and this listener takes no action on the token
        // itself.
        mService.onTokenExpired();
    }

    @Override
    public void onTokenAboutToExpire() {
        Log.d(TAG, "");
        // The early warning is forwarded the same way, giving the service its chance to act before
        // onTokenExpired arrives.
        mService.onTokenAboutToExpire();
    }
}
