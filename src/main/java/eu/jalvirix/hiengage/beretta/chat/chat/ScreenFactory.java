/*
 * Keeps one process-wide instance whose constructor saves the user id to private preferences,
 * starts the chat core with a Twilio-backed service factory, asks Firebase for a push token to
 * register with the notification service, and creates the reply notification channel.
 * init(Context) reads the saved id back, so a later launch can restore the session without being
 * given the id again. The screen-building methods are static and do not check the instance, but
 * the presenters they lead to read the core's service factory, so init should come first.
 */
package eu.jalvirix.hiengage.beretta.chat.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.MessagingViewImpl;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatConfig;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IChatServiceFactory;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.TwilioChatServiceFactory;

/**
 * Factory that initializes the chat core and builds the chat screens.
 */
public class ScreenFactory {

    /**
     * Id given to the channel created below; a notification must carry the same id to be shown in
     * that channel.
     */
    public static final String CHANNEL_ID = "reply_channel";
    /**
     * Extra key under which the Conversation is serialized into the messaging screen's intent; the
     * receiving screen must read it with this same key.
     */
    public static final String CONVERSATION_KEY = "conversation_key";
    private static final String TAG = ScreenFactory.class.getSimpleName();
    private static final String APP_PREFERENCES = "preferences";
    private static final String USER_ID = "user_id";
    /**
     * Written only inside the class lock held by init and destroySingleton; isReady reads it
     * without the lock.
     */
    private static ScreenFactory sInstance;

    /**
     * A second call is logged and ignored, so a different userId takes effect only after
     * destroySingleton has cleared the instance.
     */
    public static synchronized void init(Context context, String userId) {
        if (sInstance == null) {
            sInstance = new ScreenFactory(context, userId);
        } else {
            Log.e(TAG, "ApplicationController has been already initialized");
        }
    }

    /**
     * Only drops the reference; nothing set up in the constructor is torn down here, and the next
     * init runs the whole constructor again.
     */
    public static synchronized void destroySingleton() {
        sInstance = null;
    }

    /**
     * Throws IllegalStateException when no id was saved, that is, when init(Context, String) has
     * never run against these preferences. The nested init call re-enters the same class lock,
     * which Java allows.
     */
    public static synchronized void init(Context context) {
        String userId = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(USER_ID, null);
        if (userId == null) {
            throw new IllegalStateException("No saved user id");
        }
        init(context, userId);
    }

    public static boolean isReady() {
        return sInstance != null;
    }

    /**
     * The id is stored with apply, which writes in the background. The token request only
     * registers a callback, so registration with the notification service may happen after the
     * constructor returns.
     */
    private ScreenFactory(Context context, String userId) {
        context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(USER_ID, userId).apply();
        ChatConfig config = new ChatConfig();
        TwilioChatServiceFactory factory = new TwilioChatServiceFactory(context, userId, config);
        ChatCore.initialize(context, userId, factory);
        requestFCMToken(factory, userId);
        createNotificationChannel(context);
    }

    /**
     * The Conversation must be Serializable for putSerializable; the bundle is sized for its
     * single entry.
     */
    public static Intent getMessagingScreen(Context context, Conversation conversation) {
        Intent intent = new Intent(context, MessagingViewImpl.class);
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(CONVERSATION_KEY, conversation);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * ConversationsPresenter calls this when a row is selected.
     */
    public static void openMessagingScreen(Context context, Conversation conversation) {
        context.startActivity(getMessagingScreen(context, conversation));
    }

    /**
     * Android keeps one channel per id, so calling this again does not add a duplicate channel;
     * below API 26 it does nothing.
     */
    public static void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence channelName = "Reply channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The listener runs once the token task finishes; on failure the error is only logged and
     * register is not called.
     */
    private void requestFCMToken(IChatServiceFactory factory, String userId) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        Log.d(TAG, "FCM Token received");
                        factory.getNotificationService().register(userId, token);
                    } else {
                        Log.e(TAG, "No FCM Token");
                    }
                });
    }
}
