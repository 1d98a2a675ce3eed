/*
 * Pairs a participant with one of three activity states: active, inactive or typing. Both are
 * fixed at construction, and IMessagingServiceListener receives one of these when a participant's
 * state changes.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.models;

public class ParticipantStatus {

	public enum State {
		ACTIVE, INACTIVE, TYPING
	}

	public ParticipantStatus(ParticipantInfo src, State state) {
		mParticipantInfo = src;
		mState = state;
	}

	private final ParticipantInfo mParticipantInfo;
	private final State mState;

	public ParticipantInfo getParticipantInfo() {
		return mParticipantInfo;
	}

	public State getState() {
		return mState;
	}
}
