package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices;

import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ServiceWithListenersBase;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;

public class MessagingServiceNotifier extends ServiceWithListenersBase<MessagingServiceNotifier.Listener> {
    public interface Listener {
        void onConversationChanged(Conversation conversation);
    }

    private Conversation mCachedConversation;

    public MessagingServiceNotifier(Conversation startingPoint) {
        mCachedConversation = startingPoint;
    }

    @Override
    protected void provideInfoToNewListener(Listener listener) {
        listener.onConversationChanged(mCachedConversation);
    }

    public void sendUnreadMessageCount(int count) {
        mCachedConversation = new Conversation(mCachedConversation.getParticipants(), count);

        for (Listener listener : getListeners()) {
            listener.onConversationChanged(mCachedConversation);
        }
    }
}
