package handlers;

import com.google.gson.JsonParseException;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

import utils.GsonFactory;

/**
 * The command of a request whose JSON answer is read into an object of the callback's response
 * type (by its field names); an error answer, or one that doesn't read, goes to onRequestFailed.
 */
public class JsonResponseHandler<T> extends BaseCommand {

    /** Receives the answer of one request. */
    public interface Callback<T> {
        Class<T> responseType();

        void onRequestFailed(String errMsg);

        void onResponseReceived(T serverResponse);
    }

    private final Callback<T> m_callback;

    public JsonResponseHandler(Callback<T> callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        if (json == null) {
            m_callback.onRequestFailed("no JSON payload in the answer");
            return;
        }
        T value;
        try {
            value = GsonFactory.create(true).fromJson(json.toString(), m_callback.responseType());
        } catch (JsonParseException e) {
            m_callback.onRequestFailed("bad answer: " + e.getMessage());
            return;
        }
        m_callback.onResponseReceived(value);
    }

    @Override
    public void onMessage(String message) {
        m_callback.onRequestFailed(message);
    }
}
