// Stand-in for the Getui SDK pass-through message (com.igexin.sdk.message.GTTransmitMessage).
package com.igexin.sdk.message;

/**
 * A pass-through message; the payload is the raw message body.
 */
public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
