/*
 * Queued command with an id, an optional param, and a single flag that makes CommandQueue replace
 * a pending command with the same id.
 */
package com.sina.modularmedia.support;

public class Command {

    public int commandId;

    public Object param;

    public boolean single;

    public Command(int commandId, Object param) {
        this.commandId = commandId;
        this.param = param;
    }

}
