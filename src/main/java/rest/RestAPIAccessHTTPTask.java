package rest;

import http.HttpTask;

import java.util.Map;

/**
 * A REST API call: content null for a GET, method null for the default (POST with content).
 */
public class RestAPIAccessHTTPTask extends HttpTask {
    public RestAPIAccessHTTPTask(RestRequester requester, String url, String content, String method, Map headers) {
        super(requester, url, content, method, headers, null);
    }
}
