/*
 * Holds one text message's number, body and port, with a retry count and the listener to tell what
 * becomes of it; toString lays the first three out as a tab-indented block.
 */
package app.script;

public class Sms {

    String number;

    String text;

    int port;
    
    int retry;
    
    SmsListener listener;

    public Sms(String number, String text, int port, int retry, SmsListener listener) {
        super();
        this.number = number;
        this.text = text;
        this.port = port;
        this.retry = retry;
        this.listener = listener;
    }

    public String getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    /**
     * Each field gets its own line between "\t[" and "\t]"; retry and listener are left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("\t[\n");
        sb.append("\t\tto  : ").append(number).append("\n");
        sb.append("\t\tport: ").append(port).append("\n");
        sb.append("\t\ttext: ").append(text).append("\n");
        sb.append("\t]");

        return sb.toString();
    }
}
