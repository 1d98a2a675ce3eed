package com.twilio.conversations;

import com.twilio.util.ErrorInfo;

/**
 * Stands in for the Twilio Conversations SDK's result callback: one of the two methods is called on
 * the main thread when a request completes.
 */
public interface CallbackListener<T> {

    void onSuccess(T result);

    void onError(ErrorInfo errorInfo);
}
