package app.script;

/**
 * Prints one line a message, then the throwable's stack trace, if any.
 */
public class Logger {

    public static void log(String tag, int level, String message, Throwable t) {
        System.out.println("[" + tag + "] " + level + ": " + message + (t == null ? "" : " " + t));
        if (t != null) {
            t.printStackTrace();
        }
    }
}
