package app.script;

/**
 * A failure while running an action. Unchecked, as commands run it from methods that declare none.
 */
public class ScriptException extends RuntimeException {

    private final Throwable cause;

    public ScriptException(Throwable cause) {
        super(String.valueOf(cause));
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
