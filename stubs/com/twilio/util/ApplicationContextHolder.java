package com.twilio.util;

import android.content.Context;

/**
 * Stand-in for the Twilio SDK's holder of the application context (the Twilio Conversations SDK is not
 * served here). ConversationsClient.create keeps the context here; ContinuationTokenStorage.kt reads it.
 */
public final class ApplicationContextHolder {

    public static Context applicationContext;

    private ApplicationContextHolder() {
    }
}
