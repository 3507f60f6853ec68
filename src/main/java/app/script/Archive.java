package app.script;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An archive whose entries are files under its URL. Its "index" entry lists the entries, one a
 * line, and its "properties" entry holds "name=value" lines.
 */
public class Archive implements ArchiveSource {

    private final String url;
    private Hashtable properties;

    public Archive(String url) {
        this.url = url.endsWith("/") ? url : url + "/";
    }

    public HttpSource getUrl() {
        return new HttpSource(url);
    }

    public InputStream openStream(String name) {
        try {
            return new HttpSource(url + name).openInputStream();
        } catch (Exception e) {
            Log.error("Archive", name, e);
            return null;
        }
    }

    public String readEntry(String name) {
        try {
            return StringUtil.toString(new HttpSource(url + name).getData());
        } catch (Exception e) {
            Log.error("Archive", name, e);
            return null;
        }
    }

    public String[] listEntries(String dir) {
        Vector found = new Vector();
        String index = readEntry("index");
        String[] names = index == null ? new String[0] : StringUtil.split(index, "\n");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0 && names[i].startsWith(dir)) {
                found.addElement(names[i]);
            }
        }
        String[] result = new String[found.size()];
        found.copyInto(result);
        return result;
    }

    /**
     * Reads the "properties" entry once it has been found, not again for each name.
     */
    public synchronized String getProperty(String name) {
        if (properties == null) {
            String text = readEntry("properties");
            if (text == null) {
                return null;
            }
            properties = new Hashtable();
            Settings.parse(text, properties);
        }
        return (String) properties.get(name);
    }
}
