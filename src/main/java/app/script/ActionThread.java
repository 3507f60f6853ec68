/*
 * Runs one script action through the midlet reached from the given commands, so it can be handed
 * to a new Thread.
 */
package app.script;

/**
 * Runs one action; errors are logged.
 */
public class ActionThread implements Runnable {

    private final ScriptCommands commands;
    private final String action;

    public ActionThread(ScriptCommands commands, String action) {
        this.commands = commands;
        this.action = action;
    }

    public void run() {
        try {
            commands.midlet.runAction(action);
        } catch (Exception e) {
            // Catching here keeps a failing action from ending its thread with an uncaught
            // exception.
            Log.error("ActionThread", action, e);
        }
    }
}
