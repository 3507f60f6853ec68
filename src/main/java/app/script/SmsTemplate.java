package app.script;

import javax.microedition.lcdui.TextField;

/**
 * An element that, selected, lets the reader edit its text, then sends it as an SmsMessage with no
 * number.
 */
public class SmsTemplate extends FormElement {

    public SmsTemplate(String text) {
        super(LINK, null, text, null);
    }

    void select() {
        edit("SMS", label, TextField.ANY);
    }

    void edited(String text) {
        new SmsMessage("", text).select();
    }
}
