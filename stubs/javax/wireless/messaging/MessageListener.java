/* Stand-in for the WMA API (JSR 120), which no registry serves: only the type the program names. */
package javax.wireless.messaging;

public interface MessageListener {
}
