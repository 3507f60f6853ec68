/*
 * Declares read access to an archive's HTTP location, named entries, directory listings and
 * properties.
 */
package app.script;

import java.io.InputStream;

public interface ArchiveSource {
    public HttpSource getUrl();
    public InputStream openStream(String name);
    public String readEntry(String name);
    public String[] listEntries(String dir);
    public String getProperty(String name);
}
