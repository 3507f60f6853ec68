/*
 * Drives the SMS and HTTP commands against a local HttpServer, started once for the class, and
 * against SMS ports in the emulator. Sending and receiving finish on other threads, so callback
 * actions set properties that the tests poll with Book.await or Book.sendUntil.
 */
package app.script;

import static app.script.Book.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Scanner;

import javax.microedition.midlet.MIDlet;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


public class MessagingTest {

    private static HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread while it polls, hence
     * volatile.
     */
    private static volatile String lastBody;
    private static String url;

    /** /echo answers with the method and what was sent; /empty answers with no body. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The "\A" delimiter makes the whole body one token; an empty body has none, giving
            // "".
            Scanner s = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            lastBody = s.hasNext() ? s.next() : "";
            String query = exchange.getRequestURI().getRawQuery();
            // /empty answers nothing; other paths answer the method and the raw query, or the body
            // when there is no query.
            byte[] reply = exchange.getRequestURI().getPath().equals("/empty") ? new byte[0]
                    : (exchange.getRequestMethod() + " " + (query == null ? lastBody : query)).getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // one.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http\\://127.0.0.1\\:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Whether the receivesms action takes its port, which it refuses while the port is in use. */
    private static boolean accepted(String receivesms) {
        try {
            run(receivesms);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void sendsmsReachesAListeningPortOnce() throws Exception {
        run("c:receivesms:5002:{c:p:got:{#sms_number}/{#sms_text}}:true");
        // The number "+98 912" is normalized to "+98912", keeping the plus, and the text arrives
        // as "Hi: you".
        Book.sendUntil("c:sendsms:Hi\\: you:+98 912:5002:Wait:{c:p:sent:yes}", () -> "+98912/Hi: you".equals(run("c:p:got")));
        // Success sets sent, and the canvas must also have no message box left.
        Book.await(() -> "yes".equals(run("c:p:sent")) && Book.start().getCanvas().box == null);
        // single: the port is given up after one message, so it may be listened on again
        Book.await(() -> accepted("c:receivesms:5002:{c:p:got:again}"));
        // With empty number and port the send fails and the sixth argument's action runs, the
        // fifth's being for success.
        run("c:sendsms:x::::{c:p:fail:no}:{c:p:fail:yes}");
        Book.await(() -> "yes".equals(run("c:p:fail")));
    }

    @Test
    public void receivesmsRefusesABusyPortUnlessRemoving() throws Exception {
        run("c:receivesms:5003:{c:p:r:old}");
        assertThrows(IllegalArgumentException.class, () -> run("c:receivesms:5003:{c:p:r:x}"));
        // With false and true last, the listener is not single and replaces the one on 5003.
        run("c:receivesms:5003:{c:p:r:{#sms_text}}:false:true");
        Book.sendUntil("c:sendsms:new:1:5003", () -> "new".equals(run("c:p:r")));
    }

    @Test
    public void leavingTheProgramEndsTheReceivers() throws Exception {
        run("c:receivesms:5004:{c:p:r4:{#sms_text}}");
        Book.sendUntil("c:sendsms:open:1:5004", () -> "open".equals(run("c:p:r4")));
        Method destroyApp = MIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
        destroyApp.setAccessible(true);
        run("c:receivesms:5006:{c:p:r6:{#sms_text}}");
        // destroyApp closes every SMS receiver, so both ports can be listened on again afterwards.
        destroyApp.invoke(Book.start(), true);
        Book.await(() -> accepted("c:receivesms:5004:{c:p:r4:x}"));
        // the receiver that hadn't opened its port yet gives it up once open
        Book.await(() -> accepted("c:receivesms:5006:{c:p:r6:x}"));
    }

    @Test
    public void sendpostAndSendget() throws Exception {
        run("c:sendpost:a=1&b=2:" + url + "/echo::{c:p:reply:{#http_postback}}");
        Book.await(() -> "POST a=1&b=2".equals(run("c:p:reply")));
        run("c:sendget:a=3:" + url + "/echo::{c:p:reply:{#http_postback}}");
        Book.await(() -> "GET a=3".equals(run("c:p:reply")));
        // An empty reply runs the sixth argument's action; the failed connection to port 1 below
        // runs the fifth's.
        run("c:sendget::" + url + "/empty:::{c:p:outcome:error}:{c:p:outcome:sent}");
        Book.await(() -> "sent".equals(run("c:p:outcome")));
        run("c:sendget::http\\://127.0.0.1\\:1/:::{c:p:outcome:error}");
        Book.await(() -> "error".equals(run("c:p:outcome")));
    }

    @Test
    public void formSendsBySmsAndHttp() throws Exception {
        run("c:page:content\\:Order");
        run("c:input:item:Item:tea cup");
        // a reply with no body is shown as sent too; no other box says so before this one
        Field text = MessageBox.class.getDeclaredField("text");
        text.setAccessible(true);
        run("c:form:send:http:" + url + "/empty");
        Book.await(() -> {
            MessageBox box = Book.start().getCanvas().box;
            try {
                return box != null && "Sent".equals(text.get(box));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        run("c:form:send:sms:0915");
        Book.await(() -> Book.printed().contains("SMS to 0915: item=tea cup\n"));
        lastBody = null;
        run("c:form:send:http:" + url + "/echo");
        // Over HTTP each field is URL-encoded and followed by "&", the space becoming %20.
        Book.await(() -> "item=tea%20cup&".equals(lastBody));
    }

    @Test
    public void smsQueueRemovesTheOldest() {
        SmsQueue queue = new SmsQueue();
        queue.add(null);
        queue.add(null);
        // The node added last is head; removing the oldest leaves it alone, linked to itself.
        SmsQueue.Node newest = queue.head;
        queue.remove();
        assertSame(newest, queue.head);
        assertSame(newest, queue.head.next);
        queue.remove();
        assertNull(queue.head);
    }

    @Test
    public void templateAndTemplateloader() throws Exception {
        // The first argument's text has its placeholder filled with "Ali", and the action given
        // second shows the result as the page.
        run("c:template:content\\:Hello @@template_param1@@:c\\:page\\:#template_url:Ali");
        assertEquals("Hello Ali", run("c:currentpagetext"));
        // The third argument's source gives the parameters line by line; the four backslashes
        // before n end up as one on the page.
        run("c:templateloader:content\\:Hi @@template_param1@@, @@template_param2@@:c\\:page\\:#template_url:"
                + "content\\:Reza\nSa\\\\\\\\nra");
        assertEquals("Hi Reza, Sa\\nra", run("c:currentpagetext"));
    }
}
