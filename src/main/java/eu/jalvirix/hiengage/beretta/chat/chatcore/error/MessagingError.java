package eu.jalvirix.hiengage.beretta.chat.chatcore.error;

public enum MessagingError {

    /**
     * Failed to send a message
     */
    SENDING_FAILED,

    /**
     * Fetching messages from server failed
     */
    FETCHING_MESSAGES_FAILED,

    /**
     * Failed to connect and send the message
     */
    CONNECTION_FAILED
}
