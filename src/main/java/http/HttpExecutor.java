package http;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.ResultCallback;
import utils.Logger;

/**
 * Runs HTTP tasks off the calling thread and reports the body to the callback's onSuccess, or the
 * failure text to onError. Requests to the service hosts (*.example) go to the host override
 * when one is set (the stand-in's REST address, from the settings).
 */
public class HttpExecutor {
    public static final String SERVICE_DOMAIN = ".example";
    public static final HttpExecutor INSTANCE = new HttpExecutor();
    public static volatile String hostOverride;

    public final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http");
        thread.setDaemon(true);
        return thread;
    });

    public static HttpExecutor instance() {
        return INSTANCE;
    }

    /** The url, with scheme, host and port of a service host replaced by the host override. */
    public String resolve(String url) {
        String override = hostOverride;
        if (override == null || override.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        if (uri.getHost() == null || !uri.getHost().endsWith(SERVICE_DOMAIN)) {
            return url;
        }
        String rest = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        return (override.endsWith("/") ? override.substring(0, override.length() - 1) : override) + rest;
    }

    public void execute(final HttpTask task, final ResultCallback callback) {
        threads.execute(() -> {
            byte[] body;
            try {
                body = task.perform();
            } catch (Exception e) {
                Logger.warning(task + " failed: " + e.getMessage());
                callback.onError(e.getMessage());
                return;
            }
            callback.onSuccess(body);
        });
    }
}
