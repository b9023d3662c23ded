package atws.shared.web;

import android.content.Context;

import control.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import links.LinkEntry;
import links.VideoLinkCallback;

import melneno.RestWebAppName;

import org.json.JSONArray;

import utils.ResultCallback;

/**
 * Loads the customer effort score web app's data: the request JSON is posted, off the UI thread, to the
 * "configs" address beside the web app's page (its descriptor from the links registry); the JSON array
 * answer goes to the callback, a failure as its reason.
 */
public class WebDataLoader {

    public static void load(Context context, String request, ResultCallback<Object> callback) {
        ServiceLocator.getInstance().requestWebAppDescriptor(RestWebAppName.CES_and_RATING2, new VideoLinkCallback() {
            @Override
            public void onResult(Map links) {
                LinkEntry descriptor = ServiceLocator.parseWebAppDescriptor(RestWebAppName.CES_and_RATING2, links);
                if (descriptor == null || descriptor.url() == null) {
                    callback.onFailure("no address for " + RestWebAppName.CES_and_RATING2.codeName());
                    return;
                }
                new Thread(() -> post(descriptor.url(), request, callback), "WebDataLoader").start();
            }

            @Override
            public void onError(String reason) {
                callback.onFailure(reason);
            }
        });
    }

    private static void post(String pageUrl, String request, ResultCallback<Object> callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(pageUrl), "configs").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            callback.onSuccess(new JSONArray(answer.toString("UTF-8")));
        } catch (Exception e) {
            callback.onFailure(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
