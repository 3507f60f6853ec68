/*
 * Queues HTTP requests and sends them in order on a single background thread, which the first
 * send() starts and which then waits for more. Each request is tried up to retry + 1 times. Its
 * listener then hears of the error, of a non-empty reply, or, for an empty reply, that the data
 * was sent. The queue and the thread field are guarded by this object's monitor, which send()
 * notifies and run() waits on.
 */
package app.script;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends HTTP requests one after another on one lazily started background thread.
 */
public class HttpManager implements Runnable {

    private final Vector queue = new Vector();
    private Thread sender;

    public synchronized void send(HttpRequest request) {
        queue.addElement(request);
        if (sender == null) {
            sender = new Thread(this);
            sender.start();
        }
        // Wakes the sender if it is waiting on an empty queue.
        notify();
    }

    public void run() {
        while (true) {
            HttpRequest request;
            synchronized (this) {
                // Emptiness is checked again after each wake-up, so an interrupted or spurious
                // wake-up just waits again.
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                request = (HttpRequest) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            byte[] reply = null;
            Throwable error = null;
            // Attempts stop at the first reply, and error keeps the last failure; with retry 2
            // there are at most three fetches.
            for (int i = 0; i <= request.retry && reply == null; i++) {
                try {
                    reply = fetch(request);
                } catch (Throwable t) {
                    error = t;
                }
            }
            try {
                if (reply == null) {
                    request.listener.onDataError(request, error);
                } else if (reply.length > 0) {
                    request.listener.onDataReceived(request, reply);
                } else {
                    request.listener.onDataSent(request);
                }
            } catch (Throwable t) {
                // Catching listener errors keeps the sender thread alive; otherwise it would end
                // with sender still set, and later requests would stay queued.
                Logger.log("HttpManager", 2, "Error in listener", t);
            }
        }
    }

    private byte[] fetch(HttpRequest request) throws IOException {
        boolean hasParams = request.params.length() > 0;
        // A GET puts params in the query string; a POST keeps the URL and writes params as a UTF-8
        // form body.
        String url = request.post || !hasParams ? request.url : request.url + "?" + request.params;
        HttpConnection c = (HttpConnection) Connector.open(url);
        try {
            if (request.post) {
                c.setRequestMethod(HttpConnection.POST);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.openOutputStream();
                out.write(request.params.getBytes("UTF-8"));
                out.close();
            }
            int status = c.getResponseCode();
            // Any status but 200 counts as a failed attempt, so run() retries it.
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP status " + status);
            }
            InputStream in = c.openInputStream();
            try {
                return HttpSource.readAll(in);
            } finally {
                in.close();
            }
        } finally {
            c.close();
        }
    }
}
