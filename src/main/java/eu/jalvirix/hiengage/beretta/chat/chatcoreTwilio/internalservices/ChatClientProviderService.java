package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.internalservices;

import android.content.Context;
import android.util.Log;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.StatusListener;
import com.twilio.util.ErrorInfo;

import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.CoreExecutor;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ServiceWithListenersBase;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.callbacklisteners.ChatClientCallbackListener;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

public class ChatClientProviderService extends ServiceWithListenersBase<ChatClientProviderService.Listener> {

    private static final String TAG = "ChatClientProviderService";

    private ConversationsClient mChatClient;
    private ParticipantInfo mHostUser;
    private Context mContext;
    private boolean mInitFailed = false;

    public interface Listener {
        void onConversationsClientInitialized(ConversationsClient client);

        void onInitializationError();

        void onHostUserDescribed(ParticipantInfo participantInfo);
    }

    public ChatClientProviderService(Context context, String hostUserId) {
        mHostUser = new ParticipantInfo(hostUserId, "", "");
        mContext = context.getApplicationContext();

        retryInit();
    }

    @Override
    protected void finalize() throws Throwable {
        if (mChatClient != null) {
            mChatClient.shutdown();
        }

        super.finalize();
    }

    @Override
    protected void provideInfoToNewListener(Listener listener) {
        listener.onHostUserDescribed(mHostUser);

        if (mInitFailed) {
            listener.onInitializationError();
        } else if (mChatClient != null) {
            listener.onConversationsClientInitialized(mChatClient);
        }
    }

    private void setInitializationError() {
        CoreExecutor.execute(() -> {
            mInitFailed = true;
            for (Listener listener : getListeners()) {
                listener.onInitializationError();
            }
        });
    }

    public void retryInit() {
        mInitFailed = false;
        CoreExecutor.executeAsync(() -> initializeTwilio(mContext, mHostUser.getId()));
    }

    private void initializeTwilio(Context ctx, String identity) {
        ConversationsClient.Properties props = ConversationsClient.Properties.newBuilder().createProperties();
        String token = getToken(identity);

        if (token != null && !token.isEmpty()) {
            ConversationsClient.create(ctx, token, props, new CallbackListener<ConversationsClient>() {
                @Override
                public void onSuccess(ConversationsClient conversationsClient) {
                    if (mChatClient != null) {
                        mChatClient.shutdown();
                    }
                    mChatClient = conversationsClient;
                    RuntimeStorageManager.getInstance().setChatClient(conversationsClient);
                    mChatClient.addListener(new ChatClientCallbackListener(ChatClientProviderService.this));
                    Log.d(TAG, "Got chat client for " + identity);

                    CoreExecutor.execute(() -> {
                        for (Listener listener : getListeners()) {
                            listener.onConversationsClientInitialized(conversationsClient);
                        }
                    });
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Log.e(TAG, "No chat client " + errorInfo.toString());
                    setInitializationError();
                }
            });
            Log.e(TAG, "why would chat client be null?");
        } else {
            Log.e(TAG, "No token");
            setInitializationError();
        }
    }

    public void onTokenAboutToExpire() {
        if (mChatClient == null) {
            // this should not happen
            Log.e(TAG, "why would chat client be null?");
            return;
        }

        String identity = mHostUser.getId();
        ConversationsClient client = mChatClient;
        CoreExecutor.executeAsync(() -> {
            String token = getToken(identity);
            if (token == null || token.isEmpty()) {
                Log.e(TAG, "no token for us today");
                return;
            }
            client.updateToken(token, new StatusListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "successfully updated token");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Log.e(TAG, "updateToken failed: " + errorInfo.toString());
                }
            });
        });
    }

    public void onTokenExpired() {
        setInitializationError();
    }

    private String getToken(String identity) {
        return RuntimeStorageManager.getInstance().getMessagingToken();
    }
}
