/* Stand-in for the WMA API (JSR 120), which no registry serves: only the members the program calls. */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
    void setAddress(String address);
}
