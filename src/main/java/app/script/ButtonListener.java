/*
 * Maps the pressed button's text back to the command stored for it and starts that command as an
 * ActionThread, so buttonPressed returns at once.
 */
package app.script;

/**
 * Runs the action of the pressed message-box button on a new thread.
 */
public class ButtonListener {

    private final ScriptCommands commands;
    private final String b1Text;
    private final String b1Command;
    private final String b2Text;
    private final String b2Command;

    public ButtonListener(ScriptCommands commands, String b1Text, String b1Command, String b2Text, String b2Command) {
        this.commands = commands;
        this.b1Text = b1Text;
        this.b1Command = b1Command;
        this.b2Text = b2Text;
        this.b2Command = b2Command;
    }

    public void buttonPressed(String text) {
        // When both buttons share a text, the first one's command wins; text that matches neither
        // gives null, and nothing runs.
        String action = text.equals(b1Text) ? b1Command : text.equals(b2Text) ? b2Command : null;
        if (action != null) {
            new Thread(new ActionThread(commands, action)).start();
        }
    }
}
