package app.script;

import javax.microedition.lcdui.TextField;

import ketabche.RoozayeBarooni;

/**
 * An element that, selected, sends its text to its number, asking for the number when it has none.
 */
public class SmsMessage extends FormElement {

    private final String number;

    public SmsMessage(String number, String text) {
        super(LINK, null, text, null);
        this.number = number;
    }

    void select() {
        if (number.length() == 0) {
            edit("Number", "", TextField.PHONENUMBER);
        } else {
            edited(number);
        }
    }

    /**
     * Sends the text to the number.
     */
    void edited(String to) {
        RoozayeBarooni.instance.getSmsManager().send(new Sms(StringUtil.normalizeNumber(to), label, 0, 0, null));
    }
}
