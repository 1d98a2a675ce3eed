/*
 * Unlike ChatKit, whose MessageHolders starts with default holder classes and layouts for every
 * row type, this stub starts with none: an unset holder class makes createHolder throw a
 * NullPointerException, and an unset layout stays 0, which no layout resource has, so each type of
 * message that can appear needs both of its setters called first.
 */
package com.stfalcon.chatkit.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stands in for ChatKit's registry of message rows (ChatKit is not served here): the holder class
 * and layout for incoming and outgoing text and image messages. Holders are built through their
 * (View, Object payload) constructor. The base holders fill the views with the ids "messageText",
 * "messageTime" and "image" when the layout has them.
 */
public class MessageHolders {

    static final int INCOMING_TEXT = 0;
    static final int OUTCOMING_TEXT = 1;
    static final int INCOMING_IMAGE = 2;
    static final int OUTCOMING_IMAGE = 3;

    private final Class<?>[] mHolders = new Class<?>[4];
    private final int[] mLayouts = new int[4];

    /**
     * Tells whether a message has content of the given type.
     */
    public interface ContentChecker<M extends IMessage> {
        /**
         * No method here takes a ContentChecker, so, unlike ChatKit's registerContentType, no
         * custom content types can be registered; only the four text and image rows exist.
         */
        boolean hasContentFor(M message, byte type);
    }

    public MessageHolders setIncomingTextHolder(Class<? extends BaseMessageViewHolder<?>> holder) {
        mHolders[INCOMING_TEXT] = holder;
        return this;
    }

    public MessageHolders setOutcomingTextHolder(Class<? extends BaseMessageViewHolder<?>> holder) {
        mHolders[OUTCOMING_TEXT] = holder;
        return this;
    }

    public MessageHolders setIncomingImageHolder(Class<? extends BaseMessageViewHolder<?>> holder) {
        mHolders[INCOMING_IMAGE] = holder;
        return this;
    }

    public MessageHolders setOutcomingImageHolder(Class<? extends BaseMessageViewHolder<?>> holder) {
        mHolders[OUTCOMING_IMAGE] = holder;
        return this;
    }

    public MessageHolders setIncomingTextLayout(int layout) {
        mLayouts[INCOMING_TEXT] = layout;
        return this;
    }

    public MessageHolders setOutcomingTextLayout(int layout) {
        mLayouts[OUTCOMING_TEXT] = layout;
        return this;
    }

    public MessageHolders setIncomingImageLayout(int layout) {
        mLayouts[INCOMING_IMAGE] = layout;
        return this;
    }

    public MessageHolders setOutcomingImageLayout(int layout) {
        mLayouts[OUTCOMING_IMAGE] = layout;
        return this;
    }

    /**
     * Outgoing when the author is the sender; an image row when the message has an image url.
     */
    static int viewTypeOf(IMessage message, String senderId) {
        boolean outgoing = message.getUser().getId().equals(senderId);
        boolean image = message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null;
        return image ? (outgoing ? OUTCOMING_IMAGE : INCOMING_IMAGE) : (outgoing ? OUTCOMING_TEXT : INCOMING_TEXT);
    }

    int layoutOf(int viewType) {
        return mLayouts[viewType];
    }

    BaseMessageViewHolder<?> createHolder(int viewType, View itemView) {
        try {
            return (BaseMessageViewHolder<?>) mHolders[viewType].getConstructor(View.class, Object.class)
                    .newInstance(itemView, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build holder " + mHolders[viewType], e);
        }
    }

    /**
     * Row of one message: shows its text and time.
     */
    public static class BaseMessageViewHolder<M extends IMessage> extends RecyclerView.ViewHolder {

        protected final Object payload;
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        protected <V extends View> V findById(String name) {
            int id = itemView.getResources().getIdentifier(name, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : itemView.findViewById(id);
        }

        public void onBind(M message) {
            TextView text = findById("messageText");
            if (text != null) {
                text.setText(message.getText());
            }
            TextView time = findById("messageTime");
            if (time != null && message.getCreatedAt() != null) {
                time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
            }
        }
    }

    public static class IncomingTextMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingTextMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /**
     * Image row: the adapter's ImageLoader loads the message's image url into the "image" view.
     */
    public static class ImageMessageViewHolder<M extends MessageContentType.Image> extends BaseMessageViewHolder<M> {

        public ImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(M message) {
            super.onBind(message);
            ImageView image = findById("image");
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl(), payload);
            }
        }
    }

    public static class IncomingImageMessageViewHolder<M extends MessageContentType.Image> extends ImageMessageViewHolder<M> {
        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingImageMessageViewHolder<M extends MessageContentType.Image> extends ImageMessageViewHolder<M> {
        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }
}
