package com.twilio.conversations;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the Twilio Conversations SDK's message: an immutable record kept by the in-process
 * ChatStore, indexed from 0 in the order messages reach the conversation.
 */
public class Message {

    public enum UpdateReason {
        BODY, ATTRIBUTES
    }

    private final String mSid;
    private final String mConversationSid;
    private final long mIndex;
    private final String mAuthor;
    private final String mBody;
    private final Date mDateCreated;
    private final List<Media> mMedia;

    Message(String sid, String conversationSid, long index, String author, String body, Date dateCreated,
            List<Media> media) {
        mSid = sid;
        mConversationSid = conversationSid;
        mIndex = index;
        mAuthor = author;
        mBody = body;
        mDateCreated = dateCreated;
        mMedia = media;
    }

    public String getSid() {
        return mSid;
    }

    public String getConversationSid() {
        return mConversationSid;
    }

    public long getMessageIndex() {
        return mIndex;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getBody() {
        return mBody;
    }

    public Date getDateCreatedAsDate() {
        return mDateCreated;
    }

    /**
     * The creation time as an ISO 8601 UTC string.
     */
    public String getDateCreated() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(mDateCreated);
    }

    public List<Media> getAttachedMedia() {
        return mMedia;
    }
}
