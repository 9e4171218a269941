/*
 * Control packet of type Command holding an int code and an optional payload; the filters shown
 * use 11 for prepare, 12 for stream stop, 13 to run a Runnable payload and 14 for start.
 */
package com.sina.modularmedia.datatype;

public class CommandData extends  MediaData {
    private int command;
    private Object payload;

    public CommandData(int command) {
        super(MediaType.Command);
        this.command = command;
    }

    public CommandData(int command, Object payload) {
        super(MediaType.Command);
        this.command = command;
        this.payload = payload;
    }

    public int getCommand() {
        return command;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
