package com.twilio.conversations;

/**
 * Stands in for the Twilio Conversations SDK's conversation participant (the in-process stand-in
 * reports no participant events).
 */
public class Participant {

    public enum UpdateReason {
        LAST_READ_MESSAGE_INDEX, ATTRIBUTES
    }
}
