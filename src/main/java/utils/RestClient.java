package utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import rest.RestAPIAccessHTTPTask;
import rest.RestRequester;

/**
 * Calls the REST gateway: a path (as "/tws.proxy/...") on the API host, the args as query
 * parameters, and hands the response body as text to the callback's onSuccess, or the failure
 * text to onFailure.
 */
public final class RestClient {
    /** The API host; its requests go to the host override (the stand-in) when one is set. */
    public static final String API_BASE = "https://api.service.example";

    private RestClient() {
    }

    public static void request(String path, String body, String method, Map<String, String> headers,
                               Map<String, String> args, final ResultCallback<Object> callback) {
        StringBuilder url = new StringBuilder(API_BASE).append(path);
        if (args != null) {
            char separator = '?';
            for (Map.Entry<String, String> arg : args.entrySet()) {
                url.append(separator).append(arg.getKey()).append('=').append(URLEncoder.encode(arg.getValue(), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        RestRequester requester = RestRequester.getInstance();
        requester.execute(new RestAPIAccessHTTPTask(requester, url.toString(), body, method, headers), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(new String((byte[]) result, StandardCharsets.UTF_8));
            }

            @Override
            public void onError(String message) {
                callback.onFailure(message);
            }
        });
    }
}
