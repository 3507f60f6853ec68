package app.script;

/**
 * Told what becomes of an HttpRequest.
 */
public interface HttpListener {

    void onDataError(HttpRequest data, Throwable t);

    void onDataSent(HttpRequest data);

    void onDataReceived(HttpRequest data, byte[] bytes);
}
