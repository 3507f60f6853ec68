package app.script;

/**
 * Told what becomes of sent messages and of ports being listened on.
 */
public interface SmsListener {

    void onSmsSent(SmsMessage2 sms);

    void onSmsError(SmsMessage2 sms, Throwable t);

    void onSmsCancel(SmsMessage2 sms);

    void onSmsReceived(SmsMessage2 sms);

    void onPortOpened(int port);

    void onPortError(int port, Throwable error);

    void onPortClosed(int port);
}
