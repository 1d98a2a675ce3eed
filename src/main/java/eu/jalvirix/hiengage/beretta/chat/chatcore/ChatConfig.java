/*
 * Holds how many messages make up one batch; the no-argument constructor uses 20.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore;

public class ChatConfig {

    private final int mMessageBatchCount;

    public ChatConfig() {
        this(20);
    }

    public ChatConfig(int messageBatchCount) {
        mMessageBatchCount = messageBatchCount;
    }

    public int getMessageBatchCount() {
        return mMessageBatchCount;
    }
}
