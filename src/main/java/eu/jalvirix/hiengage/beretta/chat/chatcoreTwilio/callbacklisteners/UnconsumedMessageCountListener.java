/*
 * Adapts the SDK's Long count callback to the service's int setter. On failure nothing is sent, so
 * this callback leaves the service's count untouched.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners;

import android.util.Log;

import com.twilio.conversations.CallbackListener;
import com.twilio.util.ErrorInfo;

import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.TwilioMessagingService;

/**
 * passes the unread message count to the messaging service
 */

public class UnconsumedMessageCountListener implements CallbackListener<Long> {

    private static final String TAG = UnconsumedMessageCountListener.class.getSimpleName();
    private final TwilioMessagingService mService;

    public UnconsumedMessageCountListener(TwilioMessagingService service) {
        mService = service;
    }

    @Override
    public void onSuccess(Long count) {
        // A null count is treated as zero. intValue keeps only the low 32 bits, which matters only
        // for counts above Integer.MAX_VALUE.
        mService.setUnreadMessagesCount(count == null ? 0 : count.intValue());
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Log.e(TAG, "can't retrieve unconsumed message count - nice");
    }
}
