package control2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.MessageDefaults;
import remotefileloader.BaseRemoteFileDownloader;

/**
 * A remote file downloader whose callers ask for one file and get its bitmap back
 * (loadFile), and which can save each downloaded file under a resolved name.
 */
public abstract class BaseHandler extends BaseRemoteFileDownloader {

    /** Gets the bitmap of a requested file; null when there is none. */
    public interface ResultListener {
        void onResult(Bitmap bitmap);
    }

    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<ResultListener>> m_callbacks = new HashMap<>();

    public MessageSerializer serializer() {
        return MessageDefaults.defaultSerializer();
    }

    @Override
    protected byte[] decode(byte[] body) {
        return serializer().decode(body);
    }

    /**
     * Answers the callback with the file's bitmap: at once when the file is here (or there is no
     * uri: null), else once it is downloaded.
     */
    public void loadFile(String uri, String param, ResultListener callback) {
        if (uri == null || getFile(uri) != null) {
            if (callback != null) {
                callback.onResult(getBitmap(uri));
            }
            return;
        }
        if (callback != null) {
            synchronized (m_callbacks) {
                m_callbacks.computeIfAbsent(uri, k -> new ArrayList<>()).add(callback);
            }
        }
        download(uri, param);
    }

    public Bitmap getBitmap(String uri) {
        byte[] data = getFile(uri);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    protected void onFileDownloaded(String uri, String param) {
        if (isAutoSaveEnabled()) {
            saveFile(resolveFileName(uri));
        }
        List<ResultListener> callbacks;
        synchronized (m_callbacks) {
            callbacks = m_callbacks.remove(uri);
        }
        if (callbacks != null) {
            Bitmap bitmap = getBitmap(uri);
            m_mainHandler.post(() -> {
                for (ResultListener c : callbacks) {
                    c.onResult(bitmap);
                }
            });
        }
    }

    @Override
    public synchronized void cancelAll() {
        super.cancelAll();
        synchronized (m_callbacks) {
            m_callbacks.clear();
        }
    }

    /** The name a downloaded file is saved under. */
    public String resolveFileName(String fileName) {
        return fileName;
    }

    public boolean isAutoSaveEnabled() {
        return false;
    }

    public void saveFile(String fileName) {
    }
}
