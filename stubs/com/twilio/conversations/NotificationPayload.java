package com.twilio.conversations;

import java.util.Map;

/**
 * Stands in for the Twilio Conversations SDK's reader of push payloads. A chat push carries
 * "twi_message_type" = "new_message", the "author" and the "twi_body"; anything else is UNKNOWN.
 */
public class NotificationPayload {

    public enum Type {
        UNKNOWN, NEW_MESSAGE
    }

    private final Map<String, String> mData;

    public NotificationPayload(Map<String, String> data) {
        mData = data;
    }

    public Type getType() {
        return "new_message".equals(mData.get("twi_message_type")) ? Type.NEW_MESSAGE : Type.UNKNOWN;
    }

    public String getAuthor() {
        return mData.get("author");
    }

    public String getBody() {
        return mData.get("twi_body");
    }
}
