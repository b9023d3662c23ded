package remotefileloader;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.ILogger;
import utils.Logger;

/**
 * Downloads files (company logos, flags) from a server whose base URL comes from the links
 * registry. Queries asked for before the base URL is known wait until onLinksLoaded; a
 * downloaded file is kept in memory by its query and the listeners hear (query, param).
 */
public abstract class BaseRemoteFileDownloader {

    /** Hears every finished download: the query it was asked with and the caller's param. */
    public interface LogoDownloadListener {
        void onDownloaded(String query, String param);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private final List<LogoDownloadListener> m_listeners = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> m_files = new LinkedHashMap<>();
    private final Map<String, String> m_waiting = new LinkedHashMap<>();
    private final Set<String> m_loading = new LinkedHashSet<>();
    private String m_linkUrl;
    private boolean m_linksRequested;
    private ILogger m_logger;

    public abstract String loaderName();

    /** Asks for the base URL; the answer calls setLinkUrl and onLinksLoaded. */
    public abstract void requestLinks();

    public ILogger log() {
        if (m_logger == null) {
            final String prefix = loaderName();
            m_logger = new ILogger() {
                @Override
                public void logFlagged(String text, boolean traceLog) {
                    Logger.log(prefix + " " + text, traceLog);
                }
            };
        }
        return m_logger;
    }

    public String linkUrl() {
        return m_linkUrl;
    }

    public void setLinkUrl(String url) {
        m_linkUrl = url;
    }

    /** The full URL of a query: the base URL with the query appended. */
    public String buildUrl(String query) {
        return m_linkUrl + query;
    }

    public void download(String query) {
        download(query, null);
    }

    public synchronized void download(String query, String param) {
        if (m_files.containsKey(query)) {
            notifyListeners(query, param);
        } else if (m_linkUrl == null) {
            m_waiting.put(query, param);
            if (!m_linksRequested) {
                m_linksRequested = true;
                requestLinks();
            }
        } else if (m_loading.add(query)) {
            final String url = buildUrl(query);
            EXECUTOR.execute(() -> fetch(query, param, url));
        }
    }

    /** Starts the downloads that waited for the base URL. */
    public void onLinksLoaded() {
        List<Map.Entry<String, String>> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(m_waiting.entrySet());
            m_waiting.clear();
        }
        for (Map.Entry<String, String> e : waiting) {
            download(e.getKey(), e.getValue());
        }
    }

    private void fetch(String query, String param, String url) {
        byte[] data = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                data = decode(out.toByteArray());
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            log().warn(".download failed: " + url + " " + e);
        }
        synchronized (this) {
            if (!m_loading.remove(query)) {
                return; // cancelled or reset meanwhile
            }
            if (data != null) {
                m_files.put(query, data);
            }
        }
        if (data != null) {
            onFileDownloaded(query, param);
            m_mainHandler.post(() -> notifyListeners(query, param));
        }
    }

    /** The stored form of a downloaded body; as received unless a subclass says otherwise. */
    protected byte[] decode(byte[] body) {
        return body;
    }

    /** Called on the download thread once a file is stored. */
    protected void onFileDownloaded(String query, String param) {
    }

    public synchronized byte[] getFile(String query) {
        return query == null ? null : m_files.get(query);
    }

    /** Forgets the downloaded file of query, so the next request downloads it again. */
    public synchronized void clearCache(String query) {
        m_files.remove(query);
    }

    public void notifyListeners(String query, String param) {
        for (LogoDownloadListener l : m_listeners) {
            l.onDownloaded(query, param);
        }
    }

    public void addListener(LogoDownloadListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(LogoDownloadListener listener) {
        m_listeners.remove(listener);
    }

    /** Drops the downloads not yet finished and those waiting for the base URL. */
    public synchronized void cancelAll() {
        m_waiting.clear();
        m_loading.clear();
    }

    /** Forgets the files and the base URL (a new session asks for the links again). */
    public void reset() {
        synchronized (this) {
            cancelAll();
            m_files.clear();
            m_linkUrl = null;
            m_linksRequested = false;
        }
        onReset();
    }

    protected void onReset() {
    }
}
