package com.stfalcon.chatkit.commons.models;

/**
 * Stands in for ChatKit's marker of messages with content other than text.
 */
public interface MessageContentType {

    /**
     * A message showing an image; one with a null url is shown as text.
     */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
