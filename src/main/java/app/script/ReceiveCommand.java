/*
 * Listens for incoming SMS and runs a stored action template for each one, filling in the sender
 * and the text; port errors are logged and all other events are ignored.
 */
package app.script;

import ketabche.RoozayeBarooni;

/**
 * Runs an action for each received message, with "{#sms_number}" and "{#sms_text}" replaced by the
 * escaped number and text.
 */
public class ReceiveCommand implements SmsListener {

    private final String command;

    public ReceiveCommand(Command commands, String command, String[] args) {
        this.command = command;
    }

    public void onSmsReceived(Sms sms) {
        RoozayeBarooni midlet = RoozayeBarooni.instance;
        // Number and text pass through the midlet's escape before substitution, so they go into
        // the action in escaped form.
        String action = StringUtil.replace(command, "{#sms_number}", midlet.escape(sms.getNumber()));
        action = StringUtil.replace(action, "{#sms_text}", midlet.escape(sms.getText()));
        try {
            // Runs on the thread that delivers the message; failures are logged rather than passed
            // back to it.
            midlet.runAction(action);
        } catch (Exception e) {
            Log.error("ReceiveCommand", action, e);
        }
    }

    public void onPortError(int port, Throwable error) {
        Log.error("ReceiveCommand", "port " + port, error);
    }

    public void onSmsSent(Sms sms) {
    }

    public void onSmsError(Sms sms, Throwable t) {
    }

    public void onSmsCancel(Sms sms) {
    }

    public void onPortOpened(int port) {
    }

    public void onPortClosed(int port) {
    }
}
