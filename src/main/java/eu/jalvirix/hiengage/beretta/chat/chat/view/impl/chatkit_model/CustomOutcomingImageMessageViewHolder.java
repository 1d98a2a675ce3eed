/*
 * Binds an outgoing image message: the library binds first, then the holder shows the message's
 * in-memory bitmap when one is set and reports the message as read.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.stfalcon.chatkit.messages.MessageHolders;

import eu.jalvirix.hiengage.beretta.R;

public class CustomOutcomingImageMessageViewHolder
        extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    private ImageView mImageView;

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        mImageView = itemView.findViewById(R.id.image);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        Bitmap bitmap = message.getImage();
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }

        // Runs on every bind, so a message scrolled back into view reports read again.
        message.notifyRead();
    }
}
