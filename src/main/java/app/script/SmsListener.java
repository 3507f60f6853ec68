package app.script;

/**
 * Told what becomes of sent messages and of ports being listened on.
 */
public interface SmsListener {

    void onSmsSent(Sms sms);

    void onSmsError(Sms sms, Throwable t);

    void onSmsCancel(Sms sms);

    void onSmsReceived(Sms sms);

    void onPortOpened(int port);

    void onPortError(int port, Throwable error);

    void onPortClosed(int port);
}
