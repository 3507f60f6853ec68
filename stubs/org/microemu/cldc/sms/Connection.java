/*
 * Stand-in for a phone's SMS network: a loopback network that MicroEmulator's Connector finds for
 * "sms://" addresses. "sms://NUMBER[:PORT]" sends; "sms://:PORT" receives. Every sent text message
 * is printed as "SMS to NUMBER[:PORT]: TEXT", and one sent to a port that is listened on here is
 * also delivered there, with the address "sms://NUMBER:PORT". A message with no number fails.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    /** Receiving connections by port. */
    private static final Hashtable PORTS = new Hashtable();

    private String port;
    private final Vector inbox = new Vector();
    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        Connection c = new Connection();
        String target = name.substring("sms://".length());
        if (target.startsWith(":")) {
            c.port = target.substring(1);
            synchronized (PORTS) {
                if (PORTS.containsKey(c.port)) {
                    throw new IOException("Port in use: " + c.port);
                }
                PORTS.put(c.port, c);
            }
        }
        return c;
    }

    /**
     * The type is ignored and a text message with no address always comes back; in WMA this also
     * gives binary messages and presets a client connection's destination address.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        String to = message.getAddress().substring("sms://".length());
        String text = ((TextMessage) message).getPayloadText();
        if (to.length() == 0 || to.startsWith(":")) {
            throw new IOException("No number to send to");
        }
        System.out.println("SMS to " + to + ": " + text);
        int colon = to.indexOf(':');
        Connection receiver = colon < 0 ? null : (Connection) PORTS.get(to.substring(colon + 1));
        if (receiver != null) {
            Text delivered = new Text();
            delivered.setAddress("sms://" + to);
            delivered.setPayloadText(text);
            synchronized (receiver) {
                receiver.inbox.addElement(delivered);
                receiver.notifyAll();
            }
        }
    }

    public synchronized Message receive() throws IOException {
        while (!closed && inbox.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IOException("Interrupted");
            }
        }
        if (closed) {
            throw new IOException("Connection closed");
        }
        Message m = (Message) inbox.elementAt(0);
        inbox.removeElementAt(0);
        return m;
    }

    /**
     * The listener is dropped here; in WMA a registered listener is notified when a message
     * arrives.
     */
    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
        if (port != null) {
            synchronized (PORTS) {
                PORTS.remove(port);
            }
        }
        synchronized (this) {
            closed = true;
            notifyAll();
        }
    }

    private static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
