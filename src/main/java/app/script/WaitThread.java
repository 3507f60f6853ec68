/*
 * Runs the given actions one after another on this thread, and closes the message box only once
 * the last has returned.
 */
package app.script;

/**
 * Runs args[1..] as actions, then closes the wait box.
 */
public class WaitThread extends Thread {

    private final ScriptCommands commands;
    private final String[] args;
    private final MessageBox messageBox;

    public WaitThread(ScriptCommands commands, String[] args, MessageBox messageBox) {
        this.commands = commands;
        this.args = args;
        this.messageBox = messageBox;
    }

    public void run() {
        // Starts at 1: args[0] is not run as an action here.
        for (int i = 1; i < args.length; i++) {
            new ActionThread(commands, args[i]).run();
        }
        messageBox.close();
    }
}
