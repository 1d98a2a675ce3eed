package eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Author of a chat message as the message list shows it; the id is the chat participant id.
 */
public class User implements IUser {

    private final String mId;
    private final String mName;
    private final String mAvatar;

    /**
     * Values are kept as given, nulls included. The list compares the id to tell one author from
     * another.
     */
    public User(String id, String name, String avatar) {
        mId = id;
        mName = name;
        mAvatar = avatar;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }
}
