/*
 * Fetches the participant list for a host and reports it to weakly held listeners. The constructor
 * starts a fetch at once: the provider is queried on a pool thread, then the result goes to
 * listeners on the main thread, either as the full list or as an unavailable signal when it is
 * empty. A listener added later is answered straight away from a fresh provider query, and
 * getParticipant searches such a query by id.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.impl;

import android.util.Log;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantStatus;

import java.util.ArrayList;
import java.util.List;

public class UserListProviderService extends ServiceWithListenersBase<UserListProviderService.Listener> {

    private static final String TAG = UserListProviderService.class.getSimpleName();

    private final String mHostUserId;

    /**
     * True only after a fetch has finished with an empty list. It is reset when a new fetch
     * starts, so listeners added during a fetch get no unavailable signal.
     */
    private boolean mReceivedEmpty = false;

    public UserListProviderService(String hostUserId) {
        mHostUserId = hostUserId;
        fetchUserList();
    }

    public void fetchUserList() {
        mReceivedEmpty = false;
        ArrayList<ParticipantInfo> userList = new ArrayList<>();
        CoreExecutor.executeAsync(() -> {
            List<ParticipantInfo> users = ChatAPI.getUserList(mHostUserId);
            for (ParticipantInfo user : users) {
                Log.d(TAG, user.getId() + " " + user.getName() + " " + user.getAvatarUrl());
            }

            CoreExecutor.execute(() -> {
                // Each fetch fills its own list, and every listener gets a separate copy of it.
                userList.addAll(users);
                mReceivedEmpty = users.isEmpty();
                List<Listener> listeners = getListeners();
                for (Listener listener : listeners) {
                    if (mReceivedEmpty) {
                        listener.onUsersUnavailable();
                    } else {
                        listener.onUsersReceived(new ArrayList<>(userList));
                    }
                }
            });
        });
    }

    @Override
    protected void provideInfoToNewListener(Listener listener) {
        // Queries the provider on the calling thread, not on the pool.
        if (!ChatAPI.getUserList(mHostUserId).isEmpty()) {
            listener.onUsersReceived(new ArrayList<>(ChatAPI.getUserList(mHostUserId)));
        } else if (mReceivedEmpty) {
            listener.onUsersUnavailable();
        }
    }

    public ParticipantInfo getParticipant(String participantId) {
        List<ParticipantInfo> users = ChatAPI.getUserList(mHostUserId);
        for (ParticipantInfo user : users) {
            if (user.getId().equals(participantId)) {
                return user;
            }
        }
        Log.e(TAG, "didn't find user by id " + participantId);
        // Unknown ids get a placeholder with an empty name and avatar instead of null, so callers
        // need no null check.
        return new ParticipantInfo(participantId, "", "");
    }

    /**
     * Listener for user list events
     */
    public interface Listener {
        /**
         * The complete list of participants just arrived, ready to be used for rendering
         * @param participants the received participants
         */
        void onUsersReceived(List<ParticipantInfo> participants);

        /**
         * The status of a participant changed
         * @param participants the new participant status
         */
        void onUserStatusChanged(ParticipantStatus participants);

        /**
         * The fetched user list was empty
         */
        void onUsersUnavailable();
    }
}
