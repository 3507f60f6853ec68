package app.script;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ketabche.RoozayeBarooni;

/**
 * A message shown over the page: until a timeout, until close(), or until one of its buttons (soft
 * keys) is pressed, which closes it and tells the listener the button's text.
 */
public class MessageBox implements CommandListener, Runnable {

    private final String text;
    private final int timeout;
    private Command b1;
    private Command b2;
    private PageCanvas canvas;
    private ButtonListener listener;

    /**
     * A box that closes itself after timeout ms; a negative timeout waits for close().
     */
    public MessageBox(String text, int timeout) {
        this.text = text;
        this.timeout = timeout;
    }

    /**
     * A box with one or two buttons (b2 may be null); with none it waits for close().
     */
    public MessageBox(String text, String b1, String b2) {
        this(text, -1);
        this.b1 = b1 == null ? null : new Command(b1, Command.OK, 1);
        this.b2 = b2 == null ? null : new Command(b2, Command.CANCEL, 2);
    }

    public void setDisplay(PageCanvas canvas) {
        this.canvas = canvas;
        synchronized (canvas) {
            canvas.box = this;
            if (b1 != null) {
                canvas.addCommand(b1);
            }
            if (b2 != null) {
                canvas.addCommand(b2);
            }
            canvas.setCommandListener(this);
        }
        canvas.repaint();
        if (timeout >= 0) {
            new Thread(this).start();
        }
    }

    /**
     * Shows the box over form, the current page.
     */
    public void show(Form form) {
        setDisplay(RoozayeBarooni.instance.getCanvas());
    }

    public void close() {
        synchronized (canvas) {
            if (canvas.box == this) {
                canvas.box = null;
            }
            if (b1 != null) {
                canvas.removeCommand(b1);
            }
            if (b2 != null) {
                canvas.removeCommand(b2);
            }
        }
        canvas.repaint();
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
        }
        close();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == b1 || c == b2) {
            close();
            if (listener != null) {
                listener.buttonPressed(c.getLabel());
            }
        }
    }

    void paint(Graphics g, int w, int h) {
        Font font = Font.getDefaultFont();
        Vector lines = new Vector();
        FormElement.wrap(text, font, w - 20, lines);
        int fh = font.getHeight();
        int top = (h - lines.size() * fh) / 2;
        g.setColor(0xFFFFE0);
        g.fillRect(5, top - 5, w - 10, lines.size() * fh + 10);
        g.setColor(0x000000);
        g.drawRect(5, top - 5, w - 10, lines.size() * fh + 10);
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), w / 2, top + i * fh, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
