/*
 * Completion listener for sending a message. Success is only logged, while failure is reported to
 * TwilioMessagingService as SENDING_FAILED.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners;

import android.util.Log;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Message;
import com.twilio.util.ErrorInfo;

import eu.jalvirix.hiengage.beretta.chat.chatcore.error.MessagingError;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.TwilioMessagingService;

public class MessageStatusListener implements CallbackListener<Message> {

    private static final String TAG = MessageStatusListener.class.getSimpleName();

    private final TwilioMessagingService mService;

    public MessageStatusListener(TwilioMessagingService service) {
        mService = service;
    }

    @Override
    public void onSuccess(Message message) {
        // Nothing is forwarded on success, so the service is not told here that the send
        // completed.
        Log.d(TAG, "sent message from " + message.getDateCreated());
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Log.e(TAG, errorInfo.toString());
        // The SDK's error details stay in the log; the service receives only the generic code.
        mService.propagateError(MessagingError.SENDING_FAILED);
    }
}
