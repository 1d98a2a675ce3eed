/*
 * Builds the conversation list once three inputs have arrived through listener callbacks: a
 * ConversationsClient, the host user and the user list. Each arrival callback stores its value and
 * calls loadConversations, which proceeds only when all three are present and otherwise waits for
 * the next callback. The list holds one two-person conversation for each listed user other than
 * the host. It is generated on the async executor, then handed to setConversations, which stores
 * it, subscribes to each conversation's messaging notifier and sends copies to listeners. Failures
 * set flags that make the next loadConversations retry the failed dependency.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio;

import android.util.Log;

import com.twilio.conversations.ConversationsClient;

import eu.jalvirix.hiengage.beretta.chat.chatcore.error.CoreError;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ChatAPI;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.CoreExecutor;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ServiceWithListenersBase;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.UserListProviderService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantStatus;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IConversationsService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IConversationsServiceListener;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices.ChatClientProviderService;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices.MessagingServiceNotifier;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TwilioConversationsService extends ServiceWithListenersBase<IConversationsServiceListener> implements
		IConversationsService, MessagingServiceNotifier.Listener, ChatClientProviderService.Listener,
		UserListProviderService.Listener {

	private static final String TAG = TwilioConversationsService.class.getSimpleName();

	private final TwilioChatServiceFactory mTwilioChatServiceFactory;
	private final UserListProviderService mUserListProviderService;
	private final ChatClientProviderService mChatClientProviderService;
	/**
	 * Replaced as a whole by setConversations rather than changed in place; listeners receive
	 * copies.
	 */
	private ArrayList<Conversation> mConversations = new ArrayList<>();

	// various flags that indicate "stuff happened", added or set when the service receives notifications from dependencies
	private ConversationsClient mChatClient;
	/**
	 * Set by onInitializationError. Cleared when a client arrives or when loadConversations starts
	 * a retry. While it is set, new listeners receive only the connection error.
	 */
	private boolean mInitializationFailed = false;
	/**
	 * Set by onUsersUnavailable; the next loadConversations clears it and fetches the user list
	 * again.
	 */
	private boolean mUserListFailed = false;
	private ParticipantInfo mHostUser;
	private List<ParticipantInfo> mUserList;

	public TwilioConversationsService(ChatClientProviderService clientProviderService,
									  UserListProviderService usersProviderService,
									  TwilioChatServiceFactory factory) {
		mTwilioChatServiceFactory = factory;
		mUserListProviderService = usersProviderService;
		mChatClientProviderService = clientProviderService;
		clientProviderService.addListener(this);
		usersProviderService.addListener(this);
	}

	@Override
	public void onConversationsClientInitialized(ConversationsClient client) {
		// Clears any earlier failure, so new listeners get the conversations instead of an error.
		mInitializationFailed = false;
		mChatClient = client;
		loadConversations();
	}

	@Override
	public void onHostUserDescribed(ParticipantInfo hostUser) {
		mHostUser = hostUser;
		loadConversations();
	}

	@Override
	public void onUsersReceived(List<ParticipantInfo> users) {
		mUserList = users;
		loadConversations();
	}

	@Override
	public void onUsersUnavailable() {
		mUserListFailed = true;
		for (IConversationsServiceListener listener : getListeners()) {
			listener.onCoreError(CoreError.CHAT_CONNECTION_FAILED);
		}
	}

	@Override
	public void onInitializationError() {
		mInitializationFailed = true;
		for (IConversationsServiceListener listener : getListeners()) {
			listener.onCoreError(CoreError.CHAT_CONNECTION_FAILED);
		}
	}

	@Override
	public void onUserStatusChanged(ParticipantStatus base) {
		// Participant status changes are only logged here.
		Log.d(TAG, "didn't handle ");
	}

	@Override
	public void onConversationChanged(Conversation conversation) {
		for (IConversationsServiceListener listener : getListeners()) {
			listener.onConversationChanged(conversation);
		}
	}

	@Override
	protected void provideInfoToNewListener(IConversationsServiceListener newListener) {
		// A failed initialization takes precedence over stored conversations, and an empty list
		// sends the new listener nothing.
		CoreExecutor.execute(() -> {
			if (mInitializationFailed) {
				newListener.onCoreError(CoreError.CHAT_CONNECTION_FAILED);
				return;
			}
			if (!mConversations.isEmpty()) {
				newListener.onConversationsReceived(new ArrayList<>(mConversations));
			}
		});

	}

	@Override
	public void loadConversations() {
		// Clears the flag before retrying, so a repeated failure reported through
		// onInitializationError can set it again.
		if (mInitializationFailed) {
			mInitializationFailed = false;
			mChatClientProviderService.retryInit();
		}
		if (mUserListFailed) {
			mUserListFailed = false;
			// Loads a list directly through ChatAPI for the stored user id and also asks the
			// provider to fetch again; the provider's answer arrives later through
			// onUsersReceived.
			mUserList = ChatAPI.getUserList(RuntimeStorageManager.getInstance().getUserID());
			mUserListProviderService.fetchUserList();
		}
		// Each of the three inputs is required; if any is missing nothing happens until the next
		// arrival callback. For example, if the client arrives first, nothing happens until both
		// the host user and the user list have followed.
		if (mChatClient != null && mHostUser != null && mUserList != null) {
			// The list stored by onUsersReceived is replaced by a fresh ChatAPI result before the
			// conversations are generated.
			mUserList = ChatAPI.getUserList(RuntimeStorageManager.getInstance().getUserID());
			CoreExecutor.executeAsync(() -> {
				ArrayList<Conversation> updatedConversations = new ArrayList<>();
				// hardcoded generation
				for (ParticipantInfo user : mUserList) {
					// Skips the host's own entry and gives each conversation zero unread messages.
					// With host h and users h, a, b, this yields conversations CH_a_h and CH_b_h.
					if (!mHostUser.getId().equals(user.getId())) {
						updatedConversations.add(new Conversation(Arrays.asList(mHostUser, user), 0));
					}
				}
				setConversations(updatedConversations);
			});
		} else {
			Log.d(TAG, "will retry naturally when required data is fetched");
		}
	}

	@Override
	public ParticipantInfo getOtherParticipant(Conversation conversation) {
		// Returns null until the host user has been described.
		if (mHostUser == null) {
			return null;
		}
		// Returns the first participant whose id differs from the host's, or null if none does.
		for (ParticipantInfo participant : conversation.getParticipants()) {
			if (!mHostUser.getId().equals(participant.getId())) {
				return participant;
			}
		}
		return null;
	}

	private void setConversations(ArrayList<Conversation> convos) {
		// Assignment, subscription and broadcast run together in one executor task after the
		// asynchronous generation.
		CoreExecutor.execute(() -> {
			mConversations = convos;
			// getMessagingService creates and caches each conversation's messaging service if
			// needed, and subscribing to its notifier routes onConversationChanged to this
			// service's listeners. The cast holds because the factory only creates
			// TwilioMessagingService instances.
			for (Conversation convo : convos) {
				((TwilioMessagingService) mTwilioChatServiceFactory.getMessagingService(convo)).getNotifier().addListener(this);
			}
			for (IConversationsServiceListener listener : getListeners()) {
				listener.onConversationsReceived(new ArrayList<>(mConversations));
			}
		});
	}

}
