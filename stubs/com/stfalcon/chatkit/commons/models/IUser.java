package com.stfalcon.chatkit.commons.models;

/**
 * Stands in for ChatKit's message author model.
 */
public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
