package app.script;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Where a script, page or entry comes from: "http://" and "https://" URLs, "content:" followed by
 * the text itself, or else a resource of the program.
 */
public class HttpSource {

    private final String url;

    public HttpSource(String url) {
        this.url = url;
    }

    /**
     * The source's stream, or null when it is not found.
     */
    public InputStream openInputStream() throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpConnection c = (HttpConnection) Connector.open(url);
            if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                return c.openInputStream();
            }
            c.close();
            return null;
        }
        if (url.startsWith("content:")) {
            return new ByteArrayInputStream(url.substring("content:".length()).getBytes("UTF-8"));
        }
        return getClass().getResourceAsStream(url.startsWith("/") ? url : "/" + url);
    }

    /**
     * The source's bytes, or null when it is not found.
     */
    public byte[] getData() throws IOException {
        InputStream in = openInputStream();
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
