package atws.shared.web;

import android.content.Context;

import control.ServiceLocator;

import http.HttpExecutor;
import http.HttpTask;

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
 * "configs" address beside the web app's page (its descriptor from the links registry; a service
 * host's address goes to the host override); the JSON array answer goes to the callback, a failure as its reason.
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
        try {
            String url = new URL(new URL(pageUrl), "configs").toString();
            byte[] answer = new HttpTask(HttpExecutor.INSTANCE, url, request, "POST", Map.of("Content-Type", "application/json"), null).perform();
            callback.onSuccess(new JSONArray(new String(answer, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            callback.onFailure(e.toString());
        }
    }
}
