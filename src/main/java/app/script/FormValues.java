package app.script;

import java.util.Hashtable;

/**
 * The values of a page's named elements.
 */
public class FormValues {

    public static Hashtable getValues(Form form) {
        Hashtable values = new Hashtable();
        for (int i = 0; i < form.items.size(); i++) {
            FormElement e = form.item(i);
            if (e.name != null) {
                values.put(e.name, e.getValue());
            }
        }
        return values;
    }

    /**
     * The choices of the element called name become the lines of text.
     */
    public static void loadCombo(Form form, String name, String text) {
        for (int i = 0; i < form.items.size(); i++) {
            if (name.equals(form.item(i).name)) {
                form.item(i).setChoices(StringUtil.split(text, "\n"));
            }
        }
    }
}
