package com.twilio.util;

/**
 * Stands in for the Twilio Conversations SDK's error report (the SDK is not served here): a numeric
 * code and a message, handed to the onError callbacks.
 */
public class ErrorInfo {

    private final int mCode;
    private final String mMessage;

    public ErrorInfo(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /**
     * The code shows only in toString here; the SDK's ErrorInfo also has getCode.
     */
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + mCode + ", message='" + mMessage + "'}";
    }
}
