/*
 * Holds one public mutable int count and nothing else.
 */
package app.script;

public class Counter {

    public int count;

}
