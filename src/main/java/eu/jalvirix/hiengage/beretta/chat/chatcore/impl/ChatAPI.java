/*
 * Static entry point for fetching the participant list. A provider set from outside does the
 * actual work, and calls made before one is set get an empty list. The provider and backend URL
 * are shared by every caller in the process.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.impl;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IRegistrationProvider;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IUsersListProvider;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

public class ChatAPI {

    private static final String TAG = ChatAPI.class.getSimpleName();
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final int RETRY_COUNT = 5;

    private static IUsersListProvider usersListProvider;

    private static IRegistrationProvider registrationProvider;

    public static void setUsersListProvider(IUsersListProvider usersListProvider) {
        ChatAPI.usersListProvider = usersListProvider;
    }

    public static List<ParticipantInfo> getUserList(String hostId) {
        // Returning a new empty list lets callers treat a missing provider like a host with no
        // users.
        if (usersListProvider == null) {
            return new ArrayList<>();
        }
        return usersListProvider.getUserList(hostId);
    }

    private static String CHAT_BACKEND_URL;
    public static void setChatBackendUrl(String urlString) {
        CHAT_BACKEND_URL = urlString;
    }
}
