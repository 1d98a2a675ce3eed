/*
 * Builds and wires the Twilio-backed chat services from an Android context, a service base and a
 * config. The constructor creates one user-list provider and one chat-client provider and shares
 * them with the notification, conversations and messaging services, so all of them work from the
 * same client. Messaging services are created lazily and cached by conversation id, so repeated
 * requests for one conversation return the same instance.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatConfig;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.UserListProviderService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IChatServiceFactory;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IConversationsService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IMessagingService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.INotificationService;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices.ChatClientProviderService;

import java.util.HashMap;

public class TwilioChatServiceFactory implements IChatServiceFactory {

	/**
	 * Keyed by Conversation.getConversationId, so two Conversation objects with the same
	 * participants share one messaging service.
	 */
	private final HashMap<String, TwilioMessagingService> mMessagingServices = new HashMap<>();

	private final ChatConfig mConfig;
	private final ChatClientProviderService mChatClientProviderService;
	private final UserListProviderService mUserListProviderService;
	private final TwilioConversationsService mConversationsService;
	private final TwilioNotificationService mNotificationService;

	public TwilioChatServiceFactory(Context context, String serviceBase, ChatConfig config) {
		mConfig = config;
		mUserListProviderService = new UserListProviderService(serviceBase);
		mChatClientProviderService = new ChatClientProviderService(context, serviceBase);
		mNotificationService = new TwilioNotificationService(mChatClientProviderService);
		// Created last because its constructor registers as a listener on both providers, which
		// must already exist. It receives this factory so it can obtain messaging services.
		mConversationsService = new TwilioConversationsService(mChatClientProviderService, mUserListProviderService, this);
	}

	@Override
	public IConversationsService getConversationsService() {
		return mConversationsService;
	}

	@Override
	public IMessagingService getMessagingService(Conversation conversation) {
		// On a miss, the new service is built with the shared providers and stored before it is
		// returned.
		TwilioMessagingService service = mMessagingServices.get(conversation.getConversationId());
		if (service == null) {
			service = new TwilioMessagingService(conversation, mConfig, mChatClientProviderService, mUserListProviderService);
			mMessagingServices.put(conversation.getConversationId(), service);
		}
		return service;
	}

	@Override
	public INotificationService getNotificationService() {
		return mNotificationService;
	}
}
