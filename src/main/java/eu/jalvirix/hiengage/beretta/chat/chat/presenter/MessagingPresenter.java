/*
 * Links one conversation's screen to a messaging service from the chat core. The constructor
 * fetches the service for the given conversation and subscribes to it. Incoming messages and
 * errors are passed on to the view, and user actions go to the service. When the conversation or
 * the core's service factory is null, mService stays null, no listener is registered, and every
 * user action is silently dropped.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.presenter;

import android.util.Log;

import eu.jalvirix.hiengage.beretta.chat.chat.view.MessagingView;
import eu.jalvirix.hiengage.beretta.chat.chat.view.MessagingViewOutput;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.error.MessagingError;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.MediaContent;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Message;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantStatus;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IChatServiceFactory;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IMessagingService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IMessagingServiceListener;

import java.util.List;

public class MessagingPresenter implements IMessagingServiceListener, MessagingViewOutput {

    private static final String TAG = MessagingPresenter.class.getSimpleName();
    /**
     * Null exactly when the constructor could not get a service; every action method checks this
     * first.
     */
    private final IMessagingService mService;
    private MessagingView mView;

    public MessagingPresenter(MessagingView view, Conversation conversation) {
        mView = view;
        IChatServiceFactory factory = ChatCore.getServiceFactory();
        // A null factory means ChatCore has not been initialized, for example if
        // ScreenFactory.init never ran.
        if (conversation != null && factory != null) {
            mService = factory.getMessagingService(conversation);
            mService.addListener(this);
        } else {
            mService = null;
            Log.w(TAG, "can't work");
        }

    }

    @Override
    public void onMessagesReceived(List<Message> messages) {
        mView.addMessages(messages);
    }

    /**
     * The view's typing and availability methods are therefore never called by this presenter.
     */
    @Override
    public void onParticipantStatusChanged(ParticipantStatus status) {
        // Participant status changes are ignored.
    }

    @Override
    public void onMessagingError(MessagingError error) {
        Log.d(TAG, error.toString());
        // Each of the three known errors has its own view notice: a failed send, an unreachable
        // conversation, or a fetch to retry later; others are only logged.
        switch (error) {
            case SENDING_FAILED:
                mView.notifySendingFailed();
                break;
            case CONNECTION_FAILED:
                mView.notifyConversationUnavailable();
                break;
            case FETCHING_MESSAGES_FAILED:
                mView.notifyCanFetchLater();
                break;
            default:
                Log.w(TAG, "didn't handle messaging error " + error);
                break;
        }
    }


    @Override
    public void textSent(String text) {
        if (mService != null) {
            mService.sendText(text);
        }
    }

    @Override
    public void mediaSent(MediaContent media) {
        if (mService != null) {
            mService.sendMedia(media);
        }
    }

    @Override
    public void messageRead(int index) {
        if (mService != null) {
            // The index is passed unchanged as the boundary for markMessagesBeforeIdRead.
            mService.markMessagesBeforeIdRead(index);
        }
    }

    @Override
    public void moreMessagesRequired() {
        if (mService != null) {
            // Older messages loaded this way come back through onMessagesReceived and are appended
            // with addMessages.
            mService.loadMoreMessages();
        }
    }
}
