/*
 * Unlike the SDK, which talks to the Twilio service, this stub computes every answer from the
 * in-process ChatStore, so sending and fetching never report an error; only sendMediaMessage can
 * call onError, when the media cannot be stored in the cache directory.
 */
package com.twilio.conversations;

import com.twilio.util.ApplicationContextHolder;
import com.twilio.util.ErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Twilio Conversations SDK's conversation, as one client sees it: messages are
 * sent to the in-process ChatStore, fetched in pages by index, and counted unread per identity
 * from its last read index.
 */
public class Conversation {

    public enum SynchronizationStatus {
        NONE, METADATA, ALL, FAILED
    }

    public enum UpdateReason {
        LAST_MESSAGE, LAST_READ_MESSAGE_INDEX, UNREAD_MESSAGES_COUNT
    }

    private final ConversationsClient mClient;
    private final ChatStore.Record mRecord;
    private final List<ConversationListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile SynchronizationStatus mStatus = SynchronizationStatus.METADATA;

    Conversation(ConversationsClient client, ChatStore.Record record) {
        mClient = client;
        mRecord = record;
    }

    ConversationsClient getClient() {
        return mClient;
    }

    void synchronize() {
        mStatus = SynchronizationStatus.ALL;
        for (ConversationListener listener : mListeners) {
            listener.onSynchronizationChanged(this);
        }
    }

    void deliver(Message message) {
        ChatStore.post(() -> {
            for (ConversationListener listener : mListeners) {
                listener.onMessageAdded(message);
            }
        });
    }

    public String getSid() {
        return mRecord.sid;
    }

    public String getUniqueName() {
        return mRecord.uniqueName;
    }

    public SynchronizationStatus getSynchronizationStatus() {
        return mStatus;
    }

    public void addListener(ConversationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ConversationListener listener) {
        mListeners.remove(listener);
    }

    public void sendMessage(String body, CallbackListener<Message> listener) {
        send(body, Collections.emptyList(), listener);
    }

    /**
     * Reads the media from the stream and keeps it in a file that its temporary URL points to. The
     * stand-in keeps no content type or file name.
     */
    public void sendMediaMessage(InputStream media, String contentType, String filename,
                                 CallbackListener<Message> listener) {
        try (InputStream in = media) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            File dir = new File(ApplicationContextHolder.applicationContext.getCacheDir(), "conversations-media");
            dir.mkdirs();
            String sid = ChatStore.newSid("ME");
            File file = new File(dir, sid);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bytes.writeTo(out);
            }
            send(null, Collections.singletonList(new Media(file)), listener);
        } catch (Exception e) {
            ChatStore.post(() -> listener.onError(new ErrorInfo(ChatStore.MEDIA_FAILED, "Media not stored: " + e)));
        }
    }

    private void send(String body, List<Media> media, CallbackListener<Message> listener) {
        Message message;
        synchronized (ChatStore.INSTANCE) {
            message = new Message(ChatStore.newSid("IM"), mRecord.sid, mRecord.messages.size(),
                    mClient.getIdentity(), body, new Date(), media);
            ChatStore.INSTANCE.add(mRecord, message);
        }
        ChatStore.post(() -> listener.onSuccess(message));
    }

    /**
     * The newest count messages, oldest first.
     */
    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        getMessagesBefore(Long.MAX_VALUE, count, listener);
    }

    /**
     * Up to count messages whose index is lower than the given one, oldest first.
     */
    public void getMessagesBefore(long index, int count, CallbackListener<List<Message>> listener) {
        List<Message> page = new ArrayList<>();
        synchronized (ChatStore.INSTANCE) {
            for (Message message : mRecord.messages) {
                if (message.getMessageIndex() < index) {
                    page.add(message);
                }
            }
        }
        List<Message> result = new ArrayList<>(page.subList(Math.max(0, page.size() - count), page.size()));
        ChatStore.post(() -> listener.onSuccess(result));
    }

    /**
     * Counts every message as unread for an identity with no read index yet, whereas the SDK
     * answers null until a last read index has been set.
     */
    public void getUnreadMessagesCount(CallbackListener<Long> listener) {
        long count;
        synchronized (ChatStore.INSTANCE) {
            count = mRecord.unreadFor(mClient.getIdentity());
        }
        ChatStore.post(() -> listener.onSuccess(count));
    }

    /**
     * Marks the messages up to and including the index read; answers the unread count left.
     */
    public void setLastReadMessageIndex(long index, CallbackListener<Long> listener) {
        synchronized (ChatStore.INSTANCE) {
            mRecord.lastRead.put(mClient.getIdentity(), index);
        }
        getUnreadMessagesCount(listener);
    }

    public void setAllMessagesRead(CallbackListener<Long> listener) {
        setLastReadMessageIndex(mRecord.messages.size() - 1, listener);
    }
}
