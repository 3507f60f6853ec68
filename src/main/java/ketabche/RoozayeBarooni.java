package ketabche;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.script.ActionThread;
import app.script.Archive;
import app.script.ArchiveSource;
import app.script.Form;
import app.script.FormElement;
import app.script.FormValues;
import app.script.HttpManager;
import app.script.HttpSource;
import app.script.LineReader;
import app.script.Log;
import app.script.PageCanvas;
import app.script.ScriptCommands;
import app.script.ScriptException;
import app.script.SmsManager;
import app.script.StringUtil;
import app.script.TextPage;
import ir.belvovik.toolkit.ExtraCommand;

/**
 * The book: runs the script named by the "Script" property, whose actions show pages on one
 * canvas. An action is "c:NAME:ARG:ARG...", optionally wrapped in braces; an argument wrapped in
 * braces is itself an action, evaluated when a command needs its value.
 */
public class RoozayeBarooni extends MIDlet {

    public static RoozayeBarooni instance;

    private PageCanvas canvas;
    private ScriptCommands commands;
    private SmsManager smsManager;
    private HttpManager httpManager;
    private ArchiveSource[] archives;

    protected void startApp() {
        if (instance == null) {
            instance = this;
            canvas = new PageCanvas();
            canvas.setCurrent(new Form());
            Display.getDisplay(this).setCurrent(canvas);
            commands = new ScriptCommands(this);
            smsManager = new SmsManager();
            httpManager = new HttpManager();
            String[] urls = StringUtil.split(getAppProperty("Archives"), ",");
            archives = new ArchiveSource[urls.length];
            for (int i = 0; i < urls.length; i++) {
                archives[i] = new Archive(urls[i].trim());
            }
            commands.runScript(new String[] {escape(getAppProperty("Script"))});
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        smsManager.closeAll();
    }

    public PageCanvas getDisplay() {
        return canvas;
    }

    public PageCanvas getCanvas() {
        return canvas;
    }

    public ArchiveSource[] getArchives() {
        return archives;
    }

    public SmsManager getSmsManager() {
        return smsManager;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    /**
     * The page now shown.
     */
    public Form getCurrentScreen() {
        return (Form) canvas.getCurrent();
    }

    /**
     * The page now shown, or null when none is.
     */
    public Form getCurrentForm() {
        FormElement current = canvas.getCurrent();
        return current instanceof Form ? (Form) current : null;
    }

    /**
     * A raw argument wrapped in braces runs as an action and gives its result ("" for none); any
     * other gives its text with each "\x" turned into "x".
     */
    public String evaluate(String raw) {
        if (raw.startsWith("{") && raw.endsWith("}")) {
            String result = runAction(raw);
            return result == null ? "" : result;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                c = raw.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public String resolve(Object raw) {
        return evaluate((String) raw);
    }

    public int resolveInt(Object raw) {
        return StringUtil.parseInt(resolve(raw));
    }

    /**
     * Puts "\" before each "\", ":", "{" and "}", so that text stays one plain argument.
     */
    public String escape(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ("\\:{}".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public String encode(String raw) {
        return escape(evaluate(raw));
    }

    public String runAction(String action) {
        return runCommand(action);
    }

    /**
     * Runs one action and gives its result, null for none.
     */
    public String runCommand(String action) throws ScriptException {
        String a = action.trim();
        if (a.startsWith("{") && a.endsWith("}")) {
            a = a.substring(1, a.length() - 1);
        }
        String[] parts = split(a);
        if (parts.length < 2 || !"c".equals(parts[0])) {
            throw new ScriptException(new IllegalArgumentException("Not an action: " + action));
        }
        String name = parts[1];
        String[] args = new String[parts.length - 2];
        System.arraycopy(parts, 2, args, 0, args.length);
        if ("page".equals(name)) {
            showPage(resolve(args[0]));
        } else if ("input".equals(name)) {
            getCurrentScreen().append(new FormElement(FormElement.FIELD, resolve(args[0]), resolve(args[1]),
                    args.length > 2 ? resolve(args[2]) : ""));
        } else if ("combo".equals(name)) {
            String field = resolve(args[0]);
            Form form = getCurrentScreen();
            form.append(new FormElement(FormElement.CHOICE, field, resolve(args[1]), null));
            FormValues.loadCombo(form, field, args.length > 2 ? resolve(args[2]) : "");
        } else if ("link".equals(name)) {
            getCurrentScreen().append(new FormElement(resolve(args[0]), new ActionThread(commands, args[1])));
        } else if ("script".equals(name)) {
            commands.runScript(args);
        } else if ("push".equals(name)) {
            commands.addPushRegistry(args);
        } else if ("capability".equals(name)) {
            return commands.checkCapability(name, args);
        } else if ("checksum".equals(name)) {
            String[] values = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = resolve(args[i]);
            }
            return Long.toString(commands.computeChecksum(values));
        } else {
            // Each action gets command sets of its own: they keep its arguments in a field, which a
            // nested or concurrent action would replace.
            String result = new ScriptCommands(this).dispatch(name, args);
            if (result == null) {
                Object o = new ExtraCommand().execute(name, args);
                result = o == null ? null : o.toString();
            }
            return result;
        }
        return null;
    }

    /**
     * Splits at each ":" outside braces and not escaped by "\"; the parts stay raw.
     */
    private static String[] split(String action) {
        Vector parts = new Vector();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < action.length(); i++) {
            char c = action.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (c == ':' && depth == 0) {
                parts.addElement(action.substring(start, i));
                start = i + 1;
            }
        }
        parts.addElement(action.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Shows a new page and fills it from the UTF-8 lines of url: a line starting with "{" is run as
     * an action, any other is a line of text.
     */
    private void showPage(String url) {
        TextPage page = new TextPage();
        canvas.setCurrent(page);
        try {
            InputStream in = new HttpSource(url).openInputStream();
            if (in == null) {
                System.out.println("Address not found: " + url);
                return;
            }
            try {
                LineReader reader = new LineReader(in, "UTF-8");
                for (String line; (line = reader.readLine()) != null;) {
                    if (line.startsWith("{")) {
                        try {
                            runAction(line);
                        } catch (Exception e) {
                            Log.error("RoozayeBarooni", line, e);
                        }
                    } else {
                        page.append(new FormElement(FormElement.TEXT, null, line, null));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.error("RoozayeBarooni", "page " + url, e);
        }
    }
}
