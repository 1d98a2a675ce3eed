package eu.jalvirix.hiengage.beretta.chat.chat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.User;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;

/**
 * Helpers of the messaging screen for turning chat core data into what the message list shows.
 */
public class Util {

    /**
     * The list user for a participant; it keeps the participant id, so the list can tell the host's
     * messages from the others.
     */
    public static User asUser(ParticipantInfo sender) {
        return new User(sender.getId(), sender.getName(), sender.getAvatarUrl());
    }

    /**
     * An android.resource:// uri naming the resource, for loaders that take a url.
     */
    public static Uri resourceToUri(Context context, int resId) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + resources.getResourcePackageName(resId) + '/'
                + resources.getResourceTypeName(resId) + '/'
                + resources.getResourceEntryName(resId));
    }
}
