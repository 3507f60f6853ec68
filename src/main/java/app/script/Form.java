/*
 * Holds a page's elements in order and tracks which one has focus and how far the page is
 * scrolled. key() moves the focus or scrolls, and marks when the view must follow the focus.
 * paint() then settles the scroll while it measures each element's lines. append() asks the canvas
 * to repaint, so added elements show.
 */
package app.script;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ketabche.RoozayeBarooni;

/**
 * A page: its elements one under another. UP and DOWN move the focus between the elements that
 * take it (or scroll where there is none further), FIRE selects the focused one.
 */
public class Form extends FormElement {

    Vector items = new Vector();
    /**
     * -1 while no element takes focus, otherwise an index into items.
     */
    int focus = -1;
    int scroll;
    private boolean follow;

    public Form() {
        super(TEXT, null, "", null);
    }

    public void append(FormElement element) {
        items.addElement(element);
        // The first focusable element appended takes the focus.
        if (focus < 0 && element.isFocusable()) {
            focus = items.size() - 1;
        }
        RoozayeBarooni.instance.getCanvas().repaint();
    }

    FormElement item(int i) {
        return (FormElement) items.elementAt(i);
    }

    void key(int gameAction) {
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            int step = gameAction == Canvas.UP ? -1 : 1;
            int i = focus + step;
            // Skips TEXT elements; when no focusable one lies further in that direction, the page
            // scrolls by one line height instead.
            while (i >= 0 && i < items.size() && !item(i).isFocusable()) {
                i += step;
            }
            if (i >= 0 && i < items.size()) {
                focus = i;
                follow = true;
            } else {
                // Only the lower bound is kept here; paint() caps scroll at total height minus
                // screen height.
                scroll = Math.max(0, scroll + step * Font.getDefaultFont().getHeight());
            }
        } else if (focus >= 0) {
            if (gameAction == Canvas.FIRE) {
                item(focus).select();
            } else {
                item(focus).key(gameAction);
            }
        }
    }

    /**
     * Draws the page, scrolled so that a newly focused element is in view.
     */
    void paint(Graphics g, int w, int h) {
        Font font = Font.getDefaultFont();
        int fh = font.getHeight();
        int n = items.size();
        Vector[] lines = new Vector[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            lines[i] = item(i).lines(font, w - 4);
            // Scrolls just enough to show the focused element: up to its top if it starts above
            // the view, or down until its bottom meets the screen's. E.g. total 100, two lines of
            // 15, h 80: scroll becomes at least 100 + 30 - 80 = 50.
            if (i == focus && follow) {
                scroll = Math.min(scroll, total);
                scroll = Math.max(scroll, total + lines[i].size() * fh - h);
                follow = false;
            }
            total += lines[i].size() * fh;
        }
        // Clamps to [0, total - h]; on a page shorter than the screen total - h is negative, so
        // scroll becomes 0.
        scroll = Math.max(0, Math.min(scroll, total - h));
        g.setFont(font);
        int y = -scroll;
        for (int i = 0; i < n; i++) {
            if (i == focus) {
                g.setColor(0xDDE4FF);
                g.fillRect(0, y, w, lines[i].size() * fh);
            }
            g.setColor(item(i).type == LINK ? 0x0000CC : 0x000000);
            for (int j = 0; j < lines[i].size(); j++, y += fh) {
                g.drawString((String) lines[i].elementAt(j), 2, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
