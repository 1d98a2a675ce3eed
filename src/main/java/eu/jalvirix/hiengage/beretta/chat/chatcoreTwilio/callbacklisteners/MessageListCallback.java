/*
 * Receives a fetched page of Twilio messages and converts it to chat-core messages, using the user
 * list to resolve authors. The result goes to TwilioMessagingService. A failed fetch is reported
 * to the service as FETCHING_MESSAGES_FAILED, and the SDK's error details stay in the log.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners;

import android.util.Log;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Message;
import com.twilio.util.ErrorInfo;

import eu.jalvirix.hiengage.beretta.chat.chatcore.error.MessagingError;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.UserListProviderService;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.TwilioMessagingService;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.converters.MessageConverter;

import java.util.List;

public class MessageListCallback implements CallbackListener<List<Message>> {

    private static final String TAG = MessageListCallback.class.getSimpleName();

    private final TwilioMessagingService mService;

    private final UserListProviderService mUserListProviderService;

    public MessageListCallback(TwilioMessagingService service, UserListProviderService userListProviderService) {
        mService = service;
        mUserListProviderService = userListProviderService;
    }

    @Override
    public void onSuccess(List<Message> messages) {
        // An empty page is only logged. The service then gets no onReceivedMessages call at all,
        // rather than an empty list.
        if (messages.isEmpty()) {
            Log.e(TAG, "received empty messages");
        } else {
            // The first and last elements give the page's index range in the order the SDK
            // returned them, for example 40 to 59 for a page of twenty.
            Log.d(TAG, "received impl list from " + messages.get(0)
                    .getMessageIndex() + " to " + messages.get(messages.size() - 1)
                    .getMessageIndex());
            // Messages that fail conversion are dropped, so the list passed on can be shorter than
            // the page, or even empty.
            mService.onReceivedMessages(MessageConverter.getChatCoreMessages(messages, mUserListProviderService));
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Log.e(TAG, errorInfo.toString());
        mService.propagateError(MessagingError.FETCHING_MESSAGES_FAILED);
    }
}
