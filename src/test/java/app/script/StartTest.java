/*
 * Checks that starting the book ends with its canvas shown and a first page whose text matches
 * what /first.txt gives in the other tests.
 */
package app.script;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startRunsTheScriptThatShowsTheFirstPage() throws Exception {
        Book.start();
        Book.await(() -> Book.shown() == Book.start().getCanvas());
        assertEquals("Roozaye Barooni\nWelcome to the book.", ((TextPage) Book.firstPage).getText(null));
    }
}
