/*
 * User actions a chat screen reports to its presenter; MessagingPresenter ignores each one when it
 * has no service.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.MediaContent;

public interface MessagingViewOutput {

    void textSent(String text);
    void mediaSent(MediaContent media);
    void messageRead(int index);
    void moreMessagesRequired();
}
