/*
 * Binds an incoming text message using the library's default holder, then reports the message as
 * read each time it is bound, including rebinds on scroll.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        message.notifyRead();
    }
}
