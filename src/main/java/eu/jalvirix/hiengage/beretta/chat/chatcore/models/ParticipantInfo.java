/*
 * A serializable description of a chat user: a final id plus a name and an avatar URL, all set in
 * the constructor.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.models;

import java.io.Serializable;

public class ParticipantInfo implements Serializable {

	/**
	 * Conversation sorts participants and builds its identifier from this value, so it must not be
	 * null there.
	 */
	private final String mUserId;
	private String mUserName;
	private String mAvatarUrl;

	public ParticipantInfo(String id, String name, String avatarUrl) {
		mUserId = id;
		mUserName = name;
		mAvatarUrl = avatarUrl;
	}

	public String getId() {
		return mUserId;
	}

	public String getName() {
		return mUserName;
	}

	public String getAvatarUrl() {
		return mAvatarUrl;
	}

}
