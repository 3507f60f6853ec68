/*
 * Appends name=value lines in the order added, each ending in a newline; build() returns them all.
 */
package app.script;

/**
 * Builds "name=value" lines.
 */
public class InfoBuilder {

    private final StringBuffer text = new StringBuffer();

    public void add(String name, String value) {
        text.append(name).append('=').append(value).append('\n');
    }

    public String build() {
        return text.toString();
    }
}
