/*
 * Blocking FIFO of Commands guarded by the queue's own monitor. push appends and wakes waiters
 * when the queue was empty, and pop waits until a command exists, then removes the oldest.
 */
package com.sina.modularmedia.support;

import java.util.ArrayList;
import java.util.List;

public class CommandQueue {

    protected List<Command> commands = new ArrayList<Command>();

    public void push(Command command) {
        synchronized (this) {
            boolean willSendSignal = commands.isEmpty();
            // Only the first pending match is removed, then the new command goes to the tail; for
            // example, ids [5, 7] plus a single 5 become [7, 5].
            if (command.single) {
                int size = commands.size();
                for (int i = 0; i < size; i++) {
                    if (commands.get(i).commandId == command.commandId) {
                        commands.remove(i);
                        break;
                    }
                }
            }
            commands.add(command);
            if (willSendSignal) {
                this.notifyAll();
            }
        }
    }

    public Command pop() {
        synchronized (this) {
            while (commands.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt is printed and waiting resumes, so pop returns only with a
                    // command.
                    e.printStackTrace();
                }
            }
            return commands.remove(0);
        }
    }

}
