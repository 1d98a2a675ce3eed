/*
 * Links a conversation list screen to the chat core's conversations service. The constructor shows
 * an empty list, subscribes, and starts a load; service callbacks are then passed on to the view.
 * Choosing a conversation opens the messaging screen, and a reset request only reloads. The view
 * must also be a Context, because it is cast to one to start that screen.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.presenter;

import android.content.Context;
import android.util.Log;

import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.chat.chat.view.ConversationsView;
import eu.jalvirix.hiengage.beretta.chat.chat.view.ConversationsViewOutput;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.error.CoreError;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IConversationsService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IConversationsServiceListener;

import java.util.Collections;
import java.util.List;

public class ConversationsPresenter implements ConversationsViewOutput, IConversationsServiceListener {

    private static final String TAG = ConversationsPresenter.class.getSimpleName();
    private final IConversationsService mConversationsService;
    private ConversationsView mView;

    /**
     * The listener is added before loadConversations so results from this first load reach
     * onConversationsReceived. ChatCore must already be initialized, since its service factory is
     * used without a null check.
     */
    public ConversationsPresenter(ConversationsView view) {
        mView = view;
        mView.showConversations(Collections.emptyList());
        mConversationsService = ChatCore.getServiceFactory().getConversationsService();
        mConversationsService.addListener(this);
        mConversationsService.loadConversations();
    }

    @Override
    public void conversationSelected(Conversation conversation) {
        // Throws ClassCastException if the view passed to the constructor is not a Context.
        ScreenFactory.openMessagingScreen((Context) mView, conversation);
    }

    @Override
    public void chatResetRequested(Context context, String uid) {
        // Both arguments are ignored; the reset is just a fresh load whose result arrives through
        // onConversationsReceived.
        mConversationsService.loadConversations();
    }

    @Override
    public void onConversationsReceived(List<Conversation> conversations) {
        mView.showConversations(conversations);
    }

    @Override
    public void onConversationChanged(Conversation conversation) {
        mView.updateConversation(conversation);
    }

    @Override
    public void onCoreError(CoreError error) {
        Log.d(TAG, error.toString());
        // Only CHAT_CONNECTION_FAILED is shown to the user; any other error is only logged.
        switch (error) {
            case CHAT_CONNECTION_FAILED:
                mView.showConversationsError();
                break;
            default:
                Log.w(TAG, "didn't handle core error " + error);
                break;
        }
    }
}
