/*
 * Receives the result of looking up or creating a chat conversation for TwilioMessagingService and
 * hands a found conversation to setChannel. On failure it passes itself back into createChannel or
 * retrieveChannel, so one retry counter carries across all attempts. When the limit is passed, it
 * calls the service's initialization error handler instead.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners;

import android.util.Log;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Conversation;
import com.twilio.util.ErrorInfo;

import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.TwilioMessagingService;

public class ChannelCallback implements CallbackListener<Conversation> {

    private static final String TAG = ChannelCallback.class.getSimpleName();
    private static final int MAX_RETRIES = 5;

    private final TwilioMessagingService mService;
    private int retries = 0;

    public ChannelCallback(TwilioMessagingService service) {
        mService = service;
    }

    @Override
    public void onSuccess(Conversation channel) {
        Log.d("MTDB", "got channel " + channel.getUniqueName());
        mService.setChannel(channel);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Log.d("MTDB", errorInfo.toString());
        // The check runs before the increment, so six retries happen: errors one to six raise the
        // count from 1 to 6, and the seventh error gives up.
        if (retries > MAX_RETRIES) {
            Log.e(TAG, "this isn't going to work");
            mService.onInitializationError();
        } else {
            retries++;
            // odd attempts create the channel, even attempts retrieve it
            if (retries % 2 == 1) {
                mService.createChannel(this);
            } else {
                mService.retrieveChannel(this);
            }
        }
    }
}
