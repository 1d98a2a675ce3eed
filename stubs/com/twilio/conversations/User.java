package com.twilio.conversations;

/**
 * Stands in for the Twilio Conversations SDK's chat user: an identity with a friendly name kept by
 * the in-process store.
 */
public class User {

    public enum UpdateReason {
        FRIENDLY_NAME, ATTRIBUTES
    }

    private final String mIdentity;
    private String mFriendlyName;

    User(String identity) {
        mIdentity = identity;
    }

    public String getIdentity() {
        return mIdentity;
    }

    /**
     * Nothing reads the name back in this stub; the SDK's User has getFriendlyName.
     */
    public void setFriendlyName(String friendlyName, StatusListener listener) {
        synchronized (this) {
            mFriendlyName = friendlyName;
        }
        ChatStore.post(listener::onSuccess);
    }
}
