/*
 * Runs script actions through Book.run on the one book that Book.start opens in MicroEmulator, and
 * checks what each command returns, prints to System.out or stores as a property. Java's own
 * escaping sits on top of the script's, so "\\:" in a literal reaches the script as "\:", one
 * escaped colon.
 */
package app.script;

import static app.script.Book.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class CommandsTest {

    @Test
    public void traceMidletTouchAndInfo() {
        Book.start();
        // The action splits into "{c:add:1:1}", run as a nested action to give 2, and "a\:b",
        // whose escape evaluate drops to give "a:b"; trace prints each as index, colon and value.
        run("c:trace:{c:add:1:1}:a\\:b");
        assertTrue(Book.printed().contains("0: 2\n\n1: a:b\n"));
        assertEquals("RoozayeBarooni", run("c:midlet:name"));
        assertEquals("/start.txt", run("c:midlet:Script"));
        PageCanvas canvas = Book.start().getCanvas();
        assertEquals(String.valueOf(canvas.hasPointerEvents()), run("c:touchsupport"));
        String info = run("c:info");
        assertTrue(info, info.contains("name=RoozayeBarooni\n") && info.contains("screen=" + canvas.getWidth() + "x"));
    }

    @Test
    public void logic() {
        // The nested str_replace turns "b" into "a", so the two values match and the third
        // argument is given; with no branches, as below, if gives "true" or "false".
        assertEquals("yes", run("c:if:a:{c:str_replace:b:b:a}:yes:no"));
        assertEquals("false", run("c:if:a:b"));
        assertEquals("true", run("c:or:false:true"));
        assertEquals("false", run("c:and:true:{c:not:true}"));
        assertEquals("true", run("c:not:maybe"));
    }

    @Test
    public void comparisons() {
        assertEquals("true", run("c:smaller:1:2"));
        assertEquals("false", run("c:smaller:2:2"));
        assertEquals("true", run("c:esmaller:2:2"));
        assertEquals("small", run("c:larger:1:2:big:small"));
        assertEquals("true", run("c:elarger:\u06F2:2"));
    }

    @Test
    public void sizesOfTheDefaultScreen() {
        Book.start();
        assertEquals("small", run("c:size"));
        assertEquals("small", run("c:size-width"));
        assertEquals("small", run("c:size-height"));
    }

    @Test
    public void stringCommands() throws Exception {
        assertEquals("5", run("c:str_len:hello"));
        // Inside the braces str_load drops the "content:" prefix from "content:a:b{", and
        // str_encode escapes the colons and brace again to give a\:b\{.
        assertEquals("a\\:b\\{", run("c:str_encode:{c:str_load:content\\:a\\:b\\{}"));
        // Case is ignored, and finding any one later argument is enough: WORLD matches while xyz
        // does not.
        assertEquals("true", run("c:str_contains:Hello World:xyz:WORLD"));
        assertEquals("false", run("c:str_contains:Hello:xyz"));
        assertEquals("a+b+c", run("c:str_replace:a-b-c:-:+"));
        assertEquals("007", run("c:str_pad:7:3:0"));
        assertTrue(run("c:str_load:/archive/properties").startsWith("title="));
        // Port 0 lets the system pick a free port; the handler answers "served" on every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "served".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            assertEquals("served", run("c:str_load:http\\://127.0.0.1\\:" + server.getAddress().getPort() + "/x"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void contentLengthAndBundle() {
        assertEquals("3", run("c:content_len:content\\:abc"));
        assertEquals("0", run("c:content_len:/missing.txt"));
        assertEquals("Please wait", run("c:bundle:pleasewait"));
        assertEquals("Sent", run("c:bundle:sent:transfer"));
    }

    @Test
    public void propertiesOverwriteAndSurviveARestart() throws Exception {
        assertEquals("red", run("c:p:color:red"));
        // With false as third argument an existing value is kept and returned; true on the line
        // below overwrites it.
        assertEquals("red", run("c:p:color:blue:false"));
        assertEquals("green", run("c:property:color:green:true"));
        run("c:psave");
        Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("green", run("c:p:color"));
        // Keys never set still give bundle text, as pleasewait does, or archive text, as
        // archive_title does; a key found nowhere gives an empty string.
        assertEquals("Please wait", run("c:p:pleasewait"));
        assertEquals("", run("c:p:nothing"));
        assertEquals("Roozaye Barooni", run("c:p:archive_title"));
    }

    @Test
    public void numbers() {
        assertEquals("123", run("c:number:\u06F1\u06F2\u0663"));
        // The "x" adds nothing, so 2 + 3 = 5, the 3 coming from a nested Persian digit.
        assertEquals("5", run("c:add:2:x:{c:number:\u06F3}"));
        int r = Integer.parseInt(run("c:rand:5:7"));
        assertTrue(r == 5 || r == 6);
    }

    @Test
    public void dates() {
        assertTrue(run("c:now").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals("true", run("c:ispast:2000/01/01"));
        assertEquals("false", run("c:ispast:2999/01/01 10\\:00"));
        assertNull(run("c:ispast:yesterday"));
        assertTrue(Book.printed().contains("Bad date: yesterday"));
    }

    @Test
    public void scriptWithParamsCommentsAndJoinedLines() {
        run("c:script:/params.txt:hello");
        assertEquals("hello", run("c:p:s1"));
        assertEquals("onetwo", run("c:p:s2"));
    }

    @Test
    public void pushCapabilityAndChecksum() {
        // The pushed action has already run when push returns, since its property is read at once.
        run("c:push:sms\\://\\:5001::{c:p:pushed:yes}");
        assertEquals("yes", run("c:p:pushed"));
        assertEquals("true", run("c:capability"));
        assertEquals("false", run("c:capability:bluetooth"));
        long sum = Long.parseLong(run("c:checksum:{c:str_replace:x:x:a}:b"));
        // 'a' + 'b' = 0xC3: its nibbles, lowest first, in the low nibbles of the bytes, highest first
        assertEquals(3, (sum >> 40) & 0xF);
        assertEquals(0xC, (sum >> 32) & 0xF);
    }

    @Test
    public void licenceCheckRefuses() {
        Book.start();
        // Both licence commands throw a RuntimeException out of run.
        assertThrows(RuntimeException.class, () -> run("c:prc"));
        assertThrows(RuntimeException.class, () -> run("c:prcs:1234"));
    }

    @Test
    public void matchFilterSkipsCharactersOutsideTheValidSet() {
        TextMatcher matcher = new TextMatcher();
        // Comma and space lie outside "abcd" and are skipped, yet start counts them: "cd" is at
        // index 4 of the original text.
        MatchResult m = matcher.matchFilter("ab, cd", "cd", "abcd", "", "");
        assertEquals(4, m.start);
        assertEquals(2, m.length);
        // the span is the matched text's, with the dropped characters inside it
        assertEquals(3, matcher.matchFilter("x a-b y", "a.b", "ab", "", "").length);
        // With "AB" and "ab" as the last two arguments the uppercase text matches "ab", and start
        // 2 counts the two skipped hyphens.
        assertEquals(2, matcher.matchFilter("--AB", "ab", "ab", "AB", "ab").start);
        assertNull(matcher.matchFilter("ab", "cd", "abcd", "", ""));
        assertNull(matcher.matchFilter("ab", "..", "abcd", "", ""));
    }
}
