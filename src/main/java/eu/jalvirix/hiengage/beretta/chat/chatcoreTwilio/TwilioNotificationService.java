package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio;

import android.util.Log;

import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.StatusListener;
import com.twilio.util.ErrorInfo;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.INotificationService;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices.ChatClientProviderService;

/**
 * Registers the device's FCM token with the chat client, so chat messages reach the device as
 * push notifications. The token and the client arrive separately, in either order; the token is
 * registered once both are known, and again on every new client.
 */
public class TwilioNotificationService implements INotificationService, ChatClientProviderService.Listener {

	private static final String TAG = TwilioNotificationService.class.getSimpleName();

	private ConversationsClient mChatClient;
	private String mDeviceToken;

	public TwilioNotificationService(ChatClientProviderService clientProviderService) {
		clientProviderService.addListener(this);
	}

	@Override
	public void register(String userId, String deviceToken) {
		// A new token replaces the previous one. The userId is not used.
		mDeviceToken = deviceToken;
		registerToken();
	}

	@Override
	public void onConversationsClientInitialized(ConversationsClient client) {
		mChatClient = client;
		registerToken();
	}

	@Override
	public void onInitializationError() {
		Log.e(TAG, "no chat client, the FCM token waits for the next one");
	}

	@Override
	public void onHostUserDescribed(ParticipantInfo participantInfo) {
		// the token is registered for the client's own identity
	}

	private void registerToken() {
		// Whichever of the token and the client arrives second triggers registration. Until both
		// are present nothing happens.
		if (mChatClient == null || mDeviceToken == null) {
			return;
		}
		// A failure is only logged. Nothing retries until a new token or a new client arrives.
		mChatClient.registerFCMToken(new ConversationsClient.FCMToken(mDeviceToken), new StatusListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "FCM token registered");
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				Log.e(TAG, "FCM token not registered: " + errorInfo.toString());
			}
		});
	}
}
