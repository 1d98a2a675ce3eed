package com.stfalcon.chatkit.commons.models;

import java.util.List;

/**
 * Stands in for ChatKit's conversation (dialog) model.
 */
public interface IDialog {

    String getId();

    String getDialogPhoto();

    String getDialogName();

    List<? extends IUser> getUsers();

    IMessage getLastMessage();

    void setLastMessage(IMessage message);

    int getUnreadCount();
}
