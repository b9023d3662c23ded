/*
 * Describes an outgoing call by its query parameters, body and method name.
 */
package app.webdata;

import java.util.Map;

import org.json.JSONException;

public interface ApiRequest {
    Map<String, String> params();

    String body() throws JSONException;

    String method();
}
