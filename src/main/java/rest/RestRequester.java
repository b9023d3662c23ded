package rest;

import http.HttpExecutor;

/**
 * The executor of REST API tasks.
 */
public class RestRequester extends HttpExecutor {
    public static final RestRequester REQUESTER = new RestRequester();

    public static RestRequester getInstance() {
        return REQUESTER;
    }
}
