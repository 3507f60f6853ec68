package app.script;

/**
 * A set of script commands.
 */
public interface Command {

    Object execute(String command, String[] args);
}
