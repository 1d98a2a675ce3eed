/*
 * Carries one MessageType, DEFAULT or UPDATE, set by the constructor and read through getType.
 */
package eu.jalvirix.hiengage.beretta.utils;

public class MessageEvent {

    public enum MessageType {
        DEFAULT,
        UPDATE;
    }

    MessageType type;

    public MessageEvent(MessageType type) {
        this.type = type;
    }

    public MessageType getType() {
        return type;
    }
}
