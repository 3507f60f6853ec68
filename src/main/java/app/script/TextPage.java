package app.script;

/**
 * A page filled from a source by the "page" command.
 */
public class TextPage extends Form {

    /**
     * The page's text lines joined by "\n", or def when it has none.
     */
    public String getText(String def) {
        StringBuffer text = new StringBuffer();
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (item(i).type == TEXT) {
                if (count++ > 0) {
                    text.append('\n');
                }
                text.append(item(i).label);
            }
        }
        return count == 0 ? def : text.toString();
    }
}
