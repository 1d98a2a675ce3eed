/*
 * Adapts one user into a chatkit dialog. The id, name and photo are copied from that user at
 * construction, and the user list holds only that user. The unread count is the only field that
 * can change later, and no last message is kept.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model;

import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Collections;
import java.util.List;

public class Dialog implements IDialog {

    private String id;
    private String mDialogName;
    private String mDialogPhoto;
    private List<IUser> mUsers;
    private int mUnreadCount;

    public Dialog(IUser user, int unreadCount) {
        id = user.getId();
        mDialogName = user.getName();
        mDialogPhoto = user.getAvatar();
        // A fixed one-element list; it cannot be added to.
        mUsers = Collections.singletonList(user);
        mUnreadCount = unreadCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogPhoto() {
        return mDialogPhoto;
    }

    @Override
    public String getDialogName() {
        return mDialogName;
    }

    @Override
    public List<IUser> getUsers() {
        return mUsers;
    }

    @Override
    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    @Override
    public IMessage getLastMessage() {
        // Always null, because setLastMessage stores nothing.
        return null;
    }

    @Override
    public void setLastMessage(IMessage message) {
    }
}
