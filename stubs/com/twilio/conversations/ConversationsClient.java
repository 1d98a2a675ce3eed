package com.twilio.conversations;

import android.content.Context;

import com.twilio.util.ApplicationContextHolder;
import com.twilio.util.ErrorInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Twilio Conversations SDK's client. It connects to the in-process ChatStore as
 * the identity its access token names, gets and creates conversations by unique name and keeps the
 * FCM tokens registered for push.
 */
public class ConversationsClient {

    public enum SynchronizationStatus {
        STARTED, COMPLETED, FAILED
    }

    public enum ConnectionState {
        CONNECTING, CONNECTED, DISCONNECTED
    }

    /**
     * Client settings; the in-process stand-in needs none.
     */
    public static class Properties {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    public static class FCMToken {
        private final String mToken;

        public FCMToken(String token) {
            mToken = token;
        }
    }

    private final String mIdentity;
    private final List<ConversationsClientListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Conversation> mViews = new HashMap<>();
    private final Set<String> mFcmTokens = new HashSet<>();

    private ConversationsClient(String identity) {
        mIdentity = identity;
    }

    /**
     * The properties argument is ignored, and the token is checked only by ChatStore.identityOf in
     * this process, with the result posted through ChatStore.post; the real SDK connects to the
     * Twilio service with the given properties.
     */
    public static void create(Context context, String accessToken, Properties properties,
                              CallbackListener<ConversationsClient> listener) {
        ApplicationContextHolder.applicationContext = context.getApplicationContext();
        String identity = accessToken == null ? null : ChatStore.identityOf(accessToken);
        if (identity == null) {
            ChatStore.post(() -> listener.onError(new ErrorInfo(ChatStore.INVALID_TOKEN, "Invalid access token")));
        } else {
            ConversationsClient client = new ConversationsClient(identity);
            ChatStore.post(() -> listener.onSuccess(client));
        }
    }

    String getIdentity() {
        return mIdentity;
    }

    public void addListener(ConversationsClientListener listener) {
        mListeners.add(listener);
    }

    public User getMyUser() {
        return ChatStore.INSTANCE.user(mIdentity);
    }

    public void updateToken(String accessToken, StatusListener listener) {
        if (mIdentity.equals(ChatStore.identityOf(accessToken))) {
            ChatStore.post(listener::onSuccess);
        } else {
            ChatStore.post(() -> listener.onError(new ErrorInfo(ChatStore.INVALID_TOKEN, "Token is for another identity")));
        }
    }

    public void getConversation(String uniqueName, CallbackListener<Conversation> listener) {
        ChatStore.Record record = ChatStore.INSTANCE.find(uniqueName);
        if (record == null) {
            ChatStore.post(() -> listener.onError(new ErrorInfo(ChatStore.NOT_FOUND, "Conversation not found: " + uniqueName)));
        } else {
            open(record, listener);
        }
    }

    public void createConversation(String uniqueName, CallbackListener<Conversation> listener) {
        ChatStore.Record record = ChatStore.INSTANCE.create(uniqueName);
        if (record == null) {
            ChatStore.post(() -> listener.onError(new ErrorInfo(ChatStore.ALREADY_EXISTS, "Conversation exists: " + uniqueName)));
        } else {
            open(record, listener);
        }
    }

    /**
     * Hands out this client's view of the conversation; a new view reports its synchronization
     * right after it is handed out.
     */
    private void open(ChatStore.Record record, CallbackListener<Conversation> listener) {
        Conversation view;
        boolean isNew;
        synchronized (ChatStore.INSTANCE) {
            view = mViews.get(record.sid);
            isNew = view == null;
            if (isNew) {
                view = new Conversation(this, record);
                mViews.put(record.sid, view);
                record.views.add(view);
            }
        }
        Conversation result = view;
        ChatStore.post(() -> listener.onSuccess(result));
        if (isNew) {
            ChatStore.post(result::synchronize);
        }
    }

    /**
     * Only adds the token to this client's set and always reports success, unlike the real SDK,
     * which registers it with the Twilio service for push notifications.
     */
    public synchronized void registerFCMToken(FCMToken token, StatusListener listener) {
        mFcmTokens.add(token.mToken);
        ChatStore.post(listener::onSuccess);
    }

    public synchronized void unregisterFCMToken(FCMToken token, StatusListener listener) {
        mFcmTokens.remove(token.mToken);
        ChatStore.post(listener::onSuccess);
    }

    /**
     * Stops the client: its conversations get no more events.
     */
    public void shutdown() {
        ChatStore.INSTANCE.detach(this);
        mListeners.clear();
    }
}
