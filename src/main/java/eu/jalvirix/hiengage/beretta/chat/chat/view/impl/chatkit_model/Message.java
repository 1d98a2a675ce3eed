/*
 * Chat message model handed to chatkit: it holds text, author, creation date and an optional image
 * given either as a URL or as a bitmap. The id is the decimal text of the time value passed in.
 * The view holders call notifyRead on bind, which passes that id, parsed back to an int, to the
 * message's listener.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model;

import android.graphics.Bitmap;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class Message implements IMessage, MessageContentType.Image, MessageContentType {

    /**
     * Only one of the two fields is set, depending on which constructor was used; the other stays
     * null.
     */
    public static class Image {

        private Bitmap bitmap;
        private String url;

        public Image(String url) {
            this.url = url;
        }

        public Image(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public interface Listener {

        public void onMessageRead(int messageId);
    }

    private final String mId;
    private String mText;
    private final IUser mUser;
    private final Date mCreatedAt;
    private Image mImage;
    private Listener mListener;

    public Message(IUser user, String text, Date createdAt, long time) {
        mId = String.valueOf(time);
        mText = text;
        mUser = user;
        mCreatedAt = createdAt;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public IUser getUser() {
        return mUser;
    }

    @Override
    public String getImageUrl() {
        // Null both when no image is set and when the image was built from a bitmap.
        return (mImage == null) ? null : mImage.url;
    }

    public Bitmap getImage() {
        return (mImage == null) ? null : mImage.bitmap;
    }

    public void setImage(Image image) {
        mImage = image;
    }

    public void notifyRead() {
        if (mListener != null) {
            mListener.onMessageRead(Integer.valueOf(getId()));
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
