package http;

import java.util.Map;

/**
 * A request of an HttpQueue: POST when it has a body, else GET.
 */
public class HttpRequest extends HttpTask {
    public HttpRequest(HttpQueue queue, String url, String content, Map headers, Integer timeoutMs) {
        super(queue, url, content, null, headers, timeoutMs);
    }

    public String logTag() {
        return taskName();
    }

    @Override
    public String toString() {
        return logTag() + "[" + method + " " + url + "]";
    }
}
