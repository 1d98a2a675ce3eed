/*
 * Models one chat as its participants and an unread-message count. The constructor copies the
 * given participants and sorts them by id, so getConversationId builds the same identifier
 * whatever order the caller supplied them in.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation implements Serializable {
	private static final String TAG = Conversation.class.getSimpleName();

	private final ArrayList<ParticipantInfo> mParticipants;
	private final int mUnreadMessages;

	public Conversation(List<ParticipantInfo> participants, int unreadMessages) {
		// Copies the caller's list, so the sort below does not reorder it.
		mParticipants = new ArrayList<>(participants);
		mUnreadMessages = unreadMessages;
		// The sort makes the identifier independent of order: participants b, a and participants
		// a, b both yield CH_a_b.
		Collections.sort(mParticipants, (ParticipantInfo u1, ParticipantInfo u2) -> u1.getId().compareTo(u2.getId()));
		Log.d(TAG, "created conversation " + getConversationId());
	}

	// "CH" followed by the sorted participant ids, each prefixed with "_"
	public String getConversationId() {
		String ret = "CH";
		for (ParticipantInfo user : mParticipants) {
			ret += ("_" + user.getId());
		}
		return ret;
	}

	public int getUnreadMessages() {
		return mUnreadMessages;
	}

	public List<ParticipantInfo> getParticipants() {
		return mParticipants;
	}
}
