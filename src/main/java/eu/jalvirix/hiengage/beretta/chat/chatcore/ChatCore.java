/*
 * Process-wide holder for the chat context, host id and service factory, set through initialize
 * and read through static getters. Every getter returns null until initialize runs, and a later
 * call replaces all three values.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore;

import android.content.Context;
import android.util.Log;

import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IChatServiceFactory;

/**
 * A singleton managing the library's state
 */
public class ChatCore {

    private static final String TAG = ChatCore.class.getSimpleName();

    private static final ChatCore INSTANCE = new ChatCore();

    public static void initialize(final Context context, final String hostId, IChatServiceFactory serviceFactory) {
        Log.d(TAG, "resetting chat core");
        ChatCore instance = INSTANCE;
        // Keeps the application context, which lives as long as the process, instead of the passed
        // one, which may be an activity.
        instance.mContext = context.getApplicationContext();
        instance.mHostId = hostId;
        instance.mServiceFactory = serviceFactory;
    }

    private IChatServiceFactory mServiceFactory;

    /**
     * Unique host id
     */
    private String mHostId;
    private Context mContext;

    private ChatCore() {
    }

    public static IChatServiceFactory getServiceFactory() {
        return INSTANCE.mServiceFactory;
    }

    public static String getHostId() {
        return INSTANCE.mHostId;
    }

    public static Context getContext() {
        return INSTANCE.mContext;
    }
}
