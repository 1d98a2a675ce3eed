/*
 * Binds an outgoing text message through the library's default holder, then reports the message as
 * read on every bind.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        message.notifyRead();
    }
}
