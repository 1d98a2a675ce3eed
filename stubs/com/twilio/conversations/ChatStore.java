package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the Twilio Conversations service behind the SDK: a store kept in this process and
 * shared by every ConversationsClient, so users chatting inside one process see each other's
 * conversations and messages. Results and events are delivered on the main thread.
 */
final class ChatStore {

    static final int NOT_FOUND = 50350;
    static final int ALREADY_EXISTS = 50353;
    static final int INVALID_TOKEN = 20101;
    static final int MEDIA_FAILED = 50500;

    static final ChatStore INSTANCE = new ChatStore();

    /**
     * One conversation as the service keeps it, with each client's view of it.
     */
    static final class Record {
        final String sid = newSid("CH");
        final String uniqueName;
        final List<Message> messages = new ArrayList<>();
        /** Last read message index per identity; an identity with none has read nothing. */
        final Map<String, Long> lastRead = new HashMap<>();
        final List<Conversation> views = new ArrayList<>();

        Record(String uniqueName) {
            this.uniqueName = uniqueName;
        }

        long unreadFor(String identity) {
            Long last = lastRead.get(identity);
            long horizon = last == null ? -1 : last;
            long count = 0;
            for (Message message : messages) {
                if (message.getMessageIndex() > horizon) {
                    count++;
                }
            }
            return count;
        }
    }

    private final Map<String, Record> mByUniqueName = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();

    private ChatStore() {
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static String newSid(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Reads the identity from an access token: a JWT whose payload holds grants.identity. Returns
     * null for anything else.
     */
    static String identityOf(String accessToken) {
        // Only the payload is read, so signature and expiry go unchecked, unlike the Twilio
        // service, which rejects tokens it did not sign or that have expired.
        try {
            String[] parts = accessToken.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String identity = new JSONObject(new String(payload, StandardCharsets.UTF_8))
                    .getJSONObject("grants").getString("identity");
            return identity.isEmpty() ? null : identity;
        } catch (Exception e) {
            return null;
        }
    }

    synchronized User user(String identity) {
        User user = mUsers.get(identity);
        if (user == null) {
            user = new User(identity);
            mUsers.put(identity, user);
        }
        return user;
    }

    synchronized Record find(String uniqueName) {
        return mByUniqueName.get(uniqueName);
    }

    /**
     * Returns null when a conversation with this unique name exists already.
     */
    synchronized Record create(String uniqueName) {
        if (mByUniqueName.containsKey(uniqueName)) {
            return null;
        }
        Record record = new Record(uniqueName);
        mByUniqueName.put(uniqueName, record);
        return record;
    }

    /**
     * Keeps the message, counts it read for its author and delivers it to every open view.
     */
    synchronized void add(Record record, Message message) {
        record.messages.add(message);
        record.lastRead.put(message.getAuthor(), message.getMessageIndex());
        for (Conversation view : record.views) {
            view.deliver(message);
        }
    }

    synchronized void detach(ConversationsClient client) {
        for (Record record : mByUniqueName.values()) {
            for (int i = record.views.size() - 1; i >= 0; i--) {
                if (record.views.get(i).getClient() == client) {
                    record.views.remove(i);
                }
            }
        }
    }
}
