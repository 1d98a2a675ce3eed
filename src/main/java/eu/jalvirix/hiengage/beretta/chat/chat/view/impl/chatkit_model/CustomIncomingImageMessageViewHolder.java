/*
 * Binds an incoming image message in the chatkit list: after the library's own binding it shows
 * the message's in-memory bitmap, if there is one, and reports the message as read.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.stfalcon.chatkit.messages.MessageHolders;

import eu.jalvirix.hiengage.beretta.R;

public class CustomIncomingImageMessageViewHolder
        extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private ImageView mImageView;

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        mImageView = itemView.findViewById(R.id.image);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        Bitmap bitmap = message.getImage();
        // Without a bitmap, the view keeps whatever the base binding put there.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }

        message.notifyRead();
    }
}
