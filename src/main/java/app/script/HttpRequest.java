package app.script;

/**
 * Params to send to url, as a POST form body or a GET query; retry counts extra attempts.
 */
public class HttpRequest {

    String url;
    String params;
    boolean post;
    int retry;
    HttpListener listener;

    public HttpRequest(String url, String params, boolean post, int retry, HttpListener listener) {
        this.url = url;
        this.params = params;
        this.post = post;
        this.retry = retry;
        this.listener = listener;
    }
}
