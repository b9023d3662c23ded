package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request: url, body (null for none), method, headers and timeout (null for the default).
 * perform() runs it and returns the response body; a code that isSuccessCode refuses throws
 * IOException with the code and the body.
 */
public class HttpTask {
    public static final int DEFAULT_TIMEOUT_MS = 30000;

    public final HttpExecutor executor;
    public final String url;
    public final String content;
    public final String method;
    public final Map headers;
    public final Integer timeoutMs;

    public HttpTask(HttpExecutor executor, String url, String content, String method, Map headers, Integer timeoutMs) {
        this.executor = executor;
        this.url = url;
        this.content = content;
        this.method = method != null ? method : (content != null ? "POST" : "GET");
        this.headers = headers;
        this.timeoutMs = timeoutMs;
    }

    public String taskName() {
        return getClass().getSimpleName();
    }

    public boolean isSuccessCode(int code) {
        return code == HttpURLConnection.HTTP_OK;
    }

    public byte[] perform() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(executor.resolve(url)).openConnection();
        int timeout = timeoutMs != null ? timeoutMs : DEFAULT_TIMEOUT_MS;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Object key : headers.keySet()) {
                Object value = headers.get(key);
                // The body length is set by the connection itself.
                if (value != null && !"Content-Length".equalsIgnoreCase(String.valueOf(key))) {
                    connection.setRequestProperty(String.valueOf(key), String.valueOf(value));
                }
            }
        }
        try {
            if (content != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = in != null ? readAll(in) : new byte[0];
            if (!isSuccessCode(code)) {
                throw new IOException("HTTP " + code + ": " + new String(body, StandardCharsets.UTF_8));
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    public String toString() {
        return taskName() + "[" + method + " " + url + "]";
    }
}
