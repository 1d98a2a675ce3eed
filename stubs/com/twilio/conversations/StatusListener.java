package com.twilio.conversations;

import com.twilio.util.ErrorInfo;

/**
 * Stands in for the Twilio Conversations SDK's completion callback for requests with no result.
 * onError does nothing unless overridden, so callers may implement onSuccess alone.
 */
public interface StatusListener {

    void onSuccess();

    default void onError(ErrorInfo errorInfo) {
    }
}
