/*
 * Holds one chat message's sender, text body, media content, timestamp and numeric id in final
 * fields. The constructor sets them and getters expose them.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.models;

import java.util.Date;

public class Message {

	private final ParticipantInfo mSender;
	private final String mBody;
	private final MediaContent mContent;
	private final Date mTimestamp;
	/**
	 * A long, the same type that IMessagingService.markMessagesBeforeIdRead takes to mark messages
	 * read up to an id.
	 */
	private final long mId;

	public Message(ParticipantInfo sender, String body, MediaContent content, Date timestamp, long id) {
		mSender = sender;
		mBody = body;
		mContent = content;
		mTimestamp = timestamp;
		mId = id;
	}

	public ParticipantInfo getSender() {
		return mSender;
	}

	public String getBody() {
		return mBody;
	}

	public MediaContent getContent() {
		return mContent;
	}

	public Date getTimestamp() {
		return mTimestamp;
	}

	public long getId() {
		return mId;
	}
}
