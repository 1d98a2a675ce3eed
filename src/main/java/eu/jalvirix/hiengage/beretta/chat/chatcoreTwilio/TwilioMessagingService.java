package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.twilio.conversations.ConversationsClient;

import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatConfig;
import eu.jalvirix.hiengage.beretta.chat.chatcore.error.MessagingError;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.CoreExecutor;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ServiceWithListenersBase;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.UserListProviderService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.MediaContent;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Message;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantStatus;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IMessagingService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IMessagingServiceListener;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners.ChannelCallback;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners.MessageListCallback;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners.MessageStatusListener;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners.TwilioChannelListener;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners.UnconsumedMessageCountListener;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices.ChatClientProviderService;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices.MessagingServiceNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messaging for one conversation. Once the chat client is there, the Twilio conversation named by
 * the conversation id is retrieved (or created, see ChannelCallback); when it is synchronized the
 * newest batch of messages and the unread count are fetched. Messages received are kept in index
 * order and replayed to new listeners; the unread count goes out through the notifier.
 */
public class TwilioMessagingService extends ServiceWithListenersBase<IMessagingServiceListener> implements
		IMessagingService, ChatClientProviderService.Listener {

	private static final String TAG = TwilioMessagingService.class.getSimpleName();

	private final Conversation mConversation;
	private final ChatConfig mConfig;
	private final UserListProviderService mUserListProviderService;
	private final MessagingServiceNotifier mNotifier;
	private final TwilioChannelListener mChannelListener;
	/**
	 * Kept in ascending id order with no duplicate ids. Index 0 is the oldest message, which is
	 * the anchor for paging back. The whole list is replayed to new listeners.
	 */
	private final ArrayList<Message> mMessages = new ArrayList<>();

	private ConversationsClient mChatClient;
	private com.twilio.conversations.Conversation mChannel;
	/**
	 * Set when the newest batch is requested, so a second synchronization does not fetch it again.
	 * Cleared on every new client.
	 */
	private boolean mFirstBatchRequested = false;
	/**
	 * Remembered so that listeners added after the failure still hear of it. Cleared when a client
	 * arrives.
	 */
	private boolean mConnectionFailed = false;

	public TwilioMessagingService(Conversation conversation, ChatConfig config,
								  ChatClientProviderService clientProviderService,
								  UserListProviderService userListProviderService) {
		mConversation = conversation;
		mConfig = config;
		mUserListProviderService = userListProviderService;
		mNotifier = new MessagingServiceNotifier(conversation);
		mChannelListener = new TwilioChannelListener(this, userListProviderService);
		clientProviderService.addListener(this);
	}

	public MessagingServiceNotifier getNotifier() {
		return mNotifier;
	}

	@Override
	public void onConversationsClientInitialized(ConversationsClient client) {
		// A new client drops everything tied to the old one: the channel is forgotten and the
		// first batch may be requested again.
		mConnectionFailed = false;
		mChatClient = client;
		mChannel = null;
		mFirstBatchRequested = false;
		// the first attempt retrieves; ChannelCallback alternates with creating on failure
		retrieveChannel(new ChannelCallback(this));
	}

	@Override
	public void onInitializationError() {
		mConnectionFailed = true;
		propagateError(MessagingError.CONNECTION_FAILED);
	}

	@Override
	public void onHostUserDescribed(ParticipantInfo participantInfo) {
		// the host is known from the conversation's participants
	}

	/**
	 * Only usable after a client has arrived; mChatClient is null before that.
	 */
	public void retrieveChannel(ChannelCallback callback) {
		mChatClient.getConversation(mConversation.getConversationId(), callback);
	}

	public void createChannel(ChannelCallback callback) {
		mChatClient.createConversation(mConversation.getConversationId(), callback);
	}

	/**
	 * The listener is added before the status is checked, so channel events that come later still
	 * reach this service. A channel that is already fully synchronized is handled at once.
	 */
	public void setChannel(com.twilio.conversations.Conversation channel) {
		mChannel = channel;
		channel.addListener(mChannelListener);
		if (channel.getSynchronizationStatus() == com.twilio.conversations.Conversation.SynchronizationStatus.ALL) {
			onChannelSynchronized(channel);
		}
	}

	/**
	 * May come twice (METADATA, then ALL): the first batch is requested once, the unread count each
	 * time.
	 */
	public void onChannelSynchronized(com.twilio.conversations.Conversation channel) {
		// Events from a channel that is no longer the current one are ignored, for example one
		// left over from a previous client.
		if (channel != mChannel) {
			return;
		}
		if (!mFirstBatchRequested) {
			mFirstBatchRequested = true;
			channel.getLastMessages(mConfig.getMessageBatchCount(), new MessageListCallback(this, mUserListProviderService));
		}
		channel.getUnreadMessagesCount(new UnconsumedMessageCountListener(this));
	}

	public void onReceivedMessages(List<Message> messages) {
		ArrayList<Message> fresh = new ArrayList<>();
		// Messages are dropped by id when already held, so a message that arrives both in a batch
		// and as a live event is kept and reported once. indexOf is a linear scan.
		for (Message message : messages) {
			if (indexOf(message.getId()) < 0) {
				fresh.add(message);
				mMessages.add(message);
			}
		}
		// Sorted on every call, because older pages arrive after newer messages and appending
		// alone would break the order.
		Collections.sort(mMessages, (m1, m2) -> Long.compare(m1.getId(), m2.getId()));
		// Listeners get only the new messages, in input order rather than sorted. Each listener
		// gets its own copy. Nothing is sent when all messages were already held.
		if (!fresh.isEmpty()) {
			for (IMessagingServiceListener listener : getListeners()) {
				listener.onMessagesReceived(new ArrayList<>(fresh));
			}
		}
	}

	/**
	 * A message just added to the conversation; it also changes the unread count.
	 */
	public void addMessage(Message message) {
		// Goes through onReceivedMessages, so a message already held is not reported twice.
		onReceivedMessages(Collections.singletonList(message));
		if (mChannel != null) {
			mChannel.getUnreadMessagesCount(new UnconsumedMessageCountListener(this));
		}
	}

	public void setUnreadMessagesCount(int count) {
		mNotifier.sendUnreadMessageCount(count);
	}

	public void propagateError(MessagingError error) {
		for (IMessagingServiceListener listener : getListeners()) {
			listener.onMessagingError(error);
		}
	}

	/**
	 * Returns -1 when no held message has this id.
	 */
	private int indexOf(long messageId) {
		for (int i = 0; i < mMessages.size(); i++) {
			if (mMessages.get(i).getId() == messageId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fetches the batch before the oldest message held.
	 */
	@Override
	public void loadMoreMessages() {
		// With no channel or no held message there is nothing to page back from.
		if (mChannel == null || mMessages.isEmpty()) {
			Log.d(TAG, "nothing to page from yet");
			return;
		}
		// Index 0 is the oldest message because the list is kept sorted by id.
		mChannel.getMessagesBefore(mMessages.get(0).getId(), mConfig.getMessageBatchCount(),
				new MessageListCallback(this, mUserListProviderService));
	}

	@Override
	public void markMessagesBeforeIdRead(long messageId) {
		// Without a channel the request is silently skipped.
		if (mChannel != null) {
			mChannel.setLastReadMessageIndex(messageId, new UnconsumedMessageCountListener(this));
		}
	}

	@Override
	public void markAllMessagesRead() {
		if (mChannel != null) {
			mChannel.setAllMessagesRead(new UnconsumedMessageCountListener(this));
		}
	}

	@Override
	public void sendText(String message) {
		// Sending before the channel exists reports SENDING_FAILED; the text is not queued.
		if (mChannel == null) {
			propagateError(MessagingError.SENDING_FAILED);
			return;
		}
		mChannel.sendMessage(message, new MessageStatusListener(this));
	}

	/**
	 * The screen puts the file extension in the mime slot; it is turned into the content type here.
	 */
	@Override
	public void sendMedia(MediaContent media) {
		if (mChannel == null) {
			propagateError(MessagingError.SENDING_FAILED);
			return;
		}
		// Takes the extension without its dot, for example "jpg" gives "image/jpeg". An unknown
		// extension gives null.
		String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(media.getMimeType());
		mChannel.sendMediaMessage(media.getInputStream(), contentType, media.getLocalFilename(),
				new MessageStatusListener(this));
	}

	@Override
	public void updateState(ParticipantStatus.State state) {
		Log.d(TAG, "didn't handle " + state);
	}

	/**
	 * Replayed on the core executor, so a screen that adds itself while it is being built gets the
	 * messages once it is ready.
	 */
	@Override
	protected void provideInfoToNewListener(IMessagingServiceListener listener) {
		// A connection failure takes precedence over held messages. A listener added with no
		// failure and no messages gets nothing here and waits for later events. It is given a copy
		// of the list.
		CoreExecutor.execute(() -> {
			if (mConnectionFailed) {
				listener.onMessagingError(MessagingError.CONNECTION_FAILED);
			} else if (!mMessages.isEmpty()) {
				listener.onMessagesReceived(new ArrayList<>(mMessages));
			}
		});
	}
}
