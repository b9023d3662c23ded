package http;

import utils.ResultCallback;

/**
 * The executor of HttpRequests.
 */
public class HttpQueue extends HttpExecutor {
    public static final HttpQueue QUEUE = new HttpQueue();

    public static HttpQueue instance() {
        return QUEUE;
    }

    public static HttpQueue getInstance() {
        return QUEUE;
    }

    public void submit(HttpRequest request, ResultCallback callback) {
        execute(request, callback);
    }
}
