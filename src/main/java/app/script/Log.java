package app.script;

/**
 * Short form for logging errors.
 */
public class Log {

    public static void error(String tag, String message, Throwable t) {
        Logger.log(tag, 2, message, t);
    }
}
