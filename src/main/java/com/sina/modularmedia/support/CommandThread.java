/*
 * Thread that runs a command loop: preCommandLoop first, then each popped command goes to
 * processCommand until the exit command is popped, then postCommandLoop. Subclasses override the
 * hooks and push onto commandQueue.
 */
package com.sina.modularmedia.support;

public class CommandThread extends Thread {

    private static final int REQUEST_EXIT = 0x9824;

    protected CommandQueue commandQueue = new CommandQueue();

    public void exit() {
        // Exit is queued behind pending commands, so those run first. Any command with id 0x9824
        // also ends the loop.
        Command command = new Command(REQUEST_EXIT, null);
        commandQueue.push(command);
    }

    @Override
    public void run() {
        preCommandLoop();
        boolean exiting = false;
        while (!exiting) {
            Command command = commandQueue.pop();
            if (command.commandId != REQUEST_EXIT) {
                processCommand(command);
            } else {
                exiting = true;
            }
        }
        postCommandLoop();
    }

    protected void postCommandLoop() {
    }

    /**
     * 用来子类初始化
     */
    protected void preCommandLoop() {
    }

    protected void processCommand(Command command) {

    }

}
