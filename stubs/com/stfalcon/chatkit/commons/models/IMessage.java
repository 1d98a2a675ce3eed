package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * Stands in for ChatKit's message model; getUser().getId() tells outgoing from incoming.
 */
public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
