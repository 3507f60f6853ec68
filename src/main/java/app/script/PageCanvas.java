package app.script;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one screen: draws the current page and a message box over it. Game keys go to the box when
 * one is shown (its buttons are soft keys), else to the page.
 */
public class PageCanvas extends Canvas {

    private FormElement current;
    MessageBox box;

    public FormElement getCurrent() {
        return current;
    }

    public void setCurrent(FormElement page) {
        current = page;
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (current instanceof Form) {
            ((Form) current).paint(g, getWidth(), getHeight());
        }
        MessageBox shown = box;
        if (shown != null) {
            shown.paint(g, getWidth(), getHeight());
        }
    }

    protected void keyPressed(int keyCode) {
        if (box == null && current != null) {
            current.key(getGameAction(keyCode));
            repaint();
        }
    }
}
