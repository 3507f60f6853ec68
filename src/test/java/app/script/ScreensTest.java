/*
 * Drives the book's script commands through run() and the Book helper's simulated keys, presses
 * and waits, then checks page text, form values, message boxes, printed SMS output and thread
 * results. Book.await polls for effects the tests expect to land later rather than at once.
 */
package app.script;

import static app.script.Book.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class ScreensTest {

    /**
     * Reads the canvas afresh on every call, so a lambda given to Book.await sees the current box
     * field on each poll rather than a captured value.
     */
    private static PageCanvas canvas() {
        return Book.start().getCanvas();
    }

    /** Types text into the next TextBox shown after previous, and presses OK. */
    private static TextBox type(TextBox previous, String text) throws Exception {
        // Excluding previous makes chained calls wait for the next box instead of typing again
        // into the one just confirmed, as the SMS test needs when a text box is followed by a
        // number box.
        Book.await(() -> Book.shown() instanceof TextBox && Book.shown() != previous);
        TextBox box = (TextBox) Book.shown();
        box.setString(text);
        Book.press("OK");
        return box;
    }

    @Test
    public void pageFromAResourceRunsItsActionsAndLinks() throws Exception {
        run("c:page:/first.txt");
        assertEquals("Roozaye Barooni\nWelcome to the book.", run("c:currentpagetext"));
        // Firing the loaded page's link is expected to end with a message box on the canvas.
        Book.fire();
        Book.await(() -> canvas().box != null);
    }

    @Test
    public void pageWithFieldsGivesAndSendsTheirValues() throws Exception {
        // The escaped colon keeps content:Your details together as one argument instead of
        // splitting it.
        run("c:page:content\\:Your details");
        run("c:input:name:Name:Ali");
        // Combo options are separated by newlines, and the first one, red, starts selected.
        run("c:combo:color:Colour:red\nblue");
        run("c:link:Save:{c:form:send:properties}");
        assertEquals("Ali", run("c:form:element:name"));
        assertEquals("red", run("c:form:element:color"));
        // DOWN moves focus from the name field to the combo, and RIGHT steps its selection from
        // red to blue.
        Book.key(Canvas.DOWN);
        Book.key(Canvas.RIGHT);
        assertEquals("blue", run("c:form:element:color"));
        // Reloading the options resets the selection to the first new entry, green.
        run("c:form:loadcombo:color:green\nyellow");
        assertEquals("green", run("c:form:element:color"));
        // UP returns focus to the name field; firing it opens a TextBox whose OK writes Reza back
        // into the field.
        Book.key(Canvas.UP);
        Book.fire();
        type(null, "Reza");
        assertEquals("Reza", run("c:form:element:name"));
        // Two DOWN presses reach the Save link, and firing it is expected to store each field in
        // Settings under its name.
        Book.key(Canvas.DOWN);
        Book.key(Canvas.DOWN);
        Book.fire();
        Book.await(() -> "Reza".equals(Settings.getInstance().getValue("name")));
        assertEquals("green", Settings.getInstance().getValue("color"));
    }

    @Test
    public void messageBoxes() throws Exception {
        run("c:message1:Hello:1");
        // The box appears at once and is expected to clear with no key press.
        assertNotNull(canvas().box);
        Book.await(() -> canvas().box == null);

        // An empty second label yields a single command; pressing Yes runs the first action.
        run("c:message2:Sure?:Yes::{c:p:answer:yes}");
        assertEquals(1, Book.commands().size());
        Book.press("Yes");
        Book.await(() -> "yes".equals(run("c:p:answer")));

        run("c:message2:Sure?:Yes:No:{c:p:answer:yes}:{c:p:answer:no}");
        assertEquals(2, Book.commands().size());
        // Pressing No removes both commands and runs the second action.
        Book.press("No");
        assertEquals(0, Book.commands().size());
        Book.await(() -> "no".equals(run("c:p:answer")));

        run("c:message3:Wait:{c:p:m3:a}:{c:p:m3:b}");
        // The box clears on its own, and the stored value ends as b, set by the second action.
        Book.await(() -> canvas().box == null);
        assertEquals("b", run("c:p:m3"));
    }

    @Test
    public void smsElementsSendTheirText() throws Exception {
        run("c:page:content\\:Messages");
        run("c:sms:Hello:0912");
        // With a number given, firing sends at once, and the loopback SMS stub prints the sent
        // message.
        Book.fire();
        Book.await(() -> Book.printed().contains("SMS to 0912: Hello"));

        run("c:page:content\\:Templates");
        // With no number and false as the third argument, firing opens a TextBox holding the text,
        // then a second one for the number.
        run("c:sms:Hi there::false");
        Book.fire();
        Book.await(() -> Book.shown() instanceof TextBox);
        assertEquals("Hi there", ((TextBox) Book.shown()).getString());
        type(type(null, "Edited"), "0913");
        Book.await(() -> Book.printed().contains("SMS to 0913: Edited"));
    }

    @Test
    public void threadRunsItsAction() throws Exception {
        run("c:thread:{c:p:threaded:{c:add:1:1}}");
        Book.await(() -> "2".equals(run("c:p:threaded")));
    }
}
