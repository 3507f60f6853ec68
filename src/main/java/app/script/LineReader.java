package app.script;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads text lines, as CLDC has no BufferedReader.
 */
public class LineReader {

    private final Reader reader;

    public LineReader(InputStream in, String encoding) throws IOException {
        reader = new InputStreamReader(in, encoding);
    }

    /**
     * The next line without its end, or null at the end of the stream.
     */
    public String readLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }
}
