/*
 * Stand-in for Agora's RTM SDK (not served): a message; text messages have type 1.
 */
package io.agora.rtm;

public class RtmMessage {
    private final String text;
    private final int messageType;

    RtmMessage(String text, int messageType) {
        this.text = text;
        this.messageType = messageType;
    }

    public String getText() {
        return text;
    }

    public int getMessageType() {
        return messageType;
    }
}
