package app.script;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ketabche.RoozayeBarooni;

/**
 * One element of a page: a line of text, an editable field, a choice field or a link.
 */
public class FormElement {

    public static final int TEXT = 0;
    public static final int FIELD = 1;
    public static final int CHOICE = 2;
    public static final int LINK = 3;

    static final Command OK = new Command("OK", Command.OK, 1);
    static final Command BACK = new Command("Back", Command.BACK, 2);

    int type;
    String name;
    String label;
    String value;
    String[] choices = new String[0];
    int chosen;
    Runnable action;

    public FormElement(int type, String name, String label, String value) {
        this.type = type;
        this.name = name;
        this.label = label;
        this.value = value == null ? "" : value;
    }

    /**
     * A link that runs action on a new thread when selected.
     */
    public FormElement(String label, Runnable action) {
        this(LINK, null, label, null);
        this.action = action;
    }

    boolean isFocusable() {
        return type != TEXT;
    }

    /**
     * A field's text, or a choice field's chosen line.
     */
    String getValue() {
        if (type == CHOICE) {
            return chosen < choices.length ? choices[chosen] : "";
        }
        return value;
    }

    void setChoices(String[] choices) {
        this.choices = choices;
        chosen = 0;
    }

    /**
     * The lines this element shows at width w.
     */
    Vector lines(Font font, int w) {
        Vector lines = new Vector();
        wrap(label, font, w, lines);
        if (type == FIELD) {
            wrap("[" + value + "]", font, w, lines);
        } else if (type == CHOICE) {
            wrap("< " + getValue() + " >", font, w, lines);
        }
        return lines;
    }

    void select() {
        if (type == FIELD) {
            edit(label, value, TextField.ANY);
        } else if (type == CHOICE) {
            key(Canvas.RIGHT);
        } else if (action != null) {
            new Thread(action).start();
        }
    }

    /**
     * LEFT and RIGHT step a choice field through its choices.
     */
    void key(int gameAction) {
        int n = choices.length;
        if (type == CHOICE && n > 0 && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)) {
            chosen = (chosen + (gameAction == Canvas.RIGHT ? 1 : n - 1)) % n;
        }
    }

    /**
     * Lets the reader edit text in a TextBox; OK hands the text to edited(), and either key brings
     * the pages back.
     */
    void edit(String title, String text, int constraints) {
        final TextBox box = new TextBox(title, text, 1000, constraints);
        box.addCommand(OK);
        box.addCommand(BACK);
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                Display.getDisplay(RoozayeBarooni.instance).setCurrent(RoozayeBarooni.instance.getCanvas());
                if (c == OK) {
                    edited(box.getString());
                }
            }
        });
        Display.getDisplay(RoozayeBarooni.instance).setCurrent(box);
    }

    void edited(String text) {
        value = text;
    }

    /**
     * Adds the lines of text, each cut at spaces to fit width w.
     */
    static void wrap(String text, Font font, int w, Vector into) {
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            int cut = end;
            while (cut > start + 1 && font.substringWidth(text, start, cut - start) > w) {
                int space = text.lastIndexOf(' ', cut - 1);
                cut = space > start ? space : cut - 1;
            }
            into.addElement(text.substring(start, cut));
            start = (cut < end && text.charAt(cut) == ' ') ? cut + 1 : (cut == end ? end + 1 : cut);
        }
    }
}
