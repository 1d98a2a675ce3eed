package eu.jalvirix.hiengage.beretta.chat.chatcore.error;

public enum CoreError {

    /**
     * User failed to connect to chat service
     */
    CHAT_CONNECTION_FAILED
}
