package atws.shared.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.ResultCallback;

/**
 * A file download that signs in with the session's single sign-on: it waits for the SSO parameters
 * (it is the listener given to RestWebAppSsoParamsMgr.launchWebApp), then sends the body to the link
 * with the token, writes the answer into the file and hands the file to the callback. A refused
 * sign-on or a failed transfer reaches the callback's onError with the reason.
 */
public class FileDownloadRequest implements RestWebAppSsoParamsMgr.ISsoParametersListener {
    private final String m_url;
    private final File m_file;
    private final String m_body;
    private final Map<String, String> m_headers;
    private final ResultCallback<Object> m_callback;

    public FileDownloadRequest(String url, File file, String body, Map<String, String> headers, ResultCallback<Object> callback) {
        m_url = url;
        m_file = file;
        m_body = body;
        m_headers = headers;
        m_callback = callback;
    }

    @Override
    public void onParams(RestWebAppSsoParamsMgr.SsoParamsHolder params) {
        if (params == null || !params.isValid()) {
            m_callback.onError("No valid sign-on for the download of " + m_url);
            return;
        }
        // The answers come on the connection's thread: the transfer runs on its own.
        new Thread(() -> download(params.getToken()), "FileDownloadRequest").start();
    }

    @Override
    public void onError(String reason, ErrorCode code) {
        m_callback.onError(reason);
    }

    /** The link with the sign-on token as its query parameter. */
    public String signedUrl(String token) {
        String separator = m_url.contains("?") ? "&" : "?";
        return m_url + separator + "token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
    }

    void download(String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(signedUrl(token)).openConnection();
            if (m_headers != null) {
                for (Map.Entry<String, String> header : m_headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (m_body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(m_body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                m_callback.onError("Download of " + m_url + " failed: HTTP " + status);
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(m_file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            m_callback.onResult(m_file);
        } catch (IOException e) {
            m_callback.onError("Download of " + m_url + " failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
