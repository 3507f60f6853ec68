package app.script;

import java.io.IOException;

/**
 * Fills "@@template_paramN@@" in a source's text with the N-th argument.
 */
public class TemplateEngine {

    public static String render(HttpSource source, String[] args) throws IOException {
        String text = StringUtil.toString(source.getData());
        for (int i = 0; i < args.length; i++) {
            text = StringUtil.replace(text, "@@template_param" + (i + 1) + "@@", args[i]);
        }
        return text;
    }
}
