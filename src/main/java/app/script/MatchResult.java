package app.script;

/**
 * Where a match starts in a text and how long it is.
 */
public class MatchResult {

    public int start;
    public int length;

    public MatchResult(int start, int length) {
        this.start = start;
        this.length = length;
    }
}
