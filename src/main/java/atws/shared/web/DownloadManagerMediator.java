package atws.shared.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import atws.shared.util.PermissionsManager;

import common.ILogger;

import utils.ResultCallback;

/**
 * Hands a file download (a web view's, or one the screen starts itself) to the system's download manager:
 * the file goes to the public downloads folder, and the receiver of createReceiver waits for its end
 * (by default it opens the file and tells the callback). Without the storage permission the download
 * waits until onPermissionGranted. A helper that handles the download itself is only told of the request.
 */
public class DownloadManagerMediator implements DownloadListener, WebSession {

    /** The screen behind the downloads. */
    public interface Helper {
        Activity getActivity();

        /** The screen downloads the file itself: the mediator only tells it of the request. */
        boolean handlesDownloadItself();

        void onDownloadRequested();
    }

    private final Helper m_helper;
    private final ILogger m_logger;
    private final ResultCallback<String> m_callback;
    private String m_url;
    private String m_userAgent;
    private String m_contentDisposition;
    private String m_mimeType;
    private boolean m_pending;

    public DownloadManagerMediator(Helper helper, ILogger logger, ResultCallback<String> callback) {
        m_helper = helper;
        m_logger = logger;
        m_callback = callback;
    }

    /** The mediator's name in the log. */
    public String listenerName() {
        return "DownloadManagerMediator";
    }

    public ResultCallback<String> getResultCallback() {
        return m_callback;
    }

    public ILogger getLogger() {
        return m_logger;
    }

    /** The address of the last download: asked again, it explains why the download failed. Null before any. */
    public String getErrorReportUrl() {
        return m_url;
    }

    /** The receiver that waits for the end of the download of this id. */
    public BroadcastReceiver createReceiver(long uniqueId) {
        return new OpenDownloadedContentBcastReceiver(uniqueId, m_callback, m_logger);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        m_logger.log(listenerName() + ".onDownloadStart " + url + " (" + mimeType + ")");
        m_helper.onDownloadRequested();
        if (m_helper.handlesDownloadItself()) {
            return;
        }
        m_url = url;
        m_userAgent = userAgent;
        m_contentDisposition = contentDisposition;
        m_mimeType = mimeType;
        m_pending = true;
        Activity activity = m_helper.getActivity();
        if (activity == null) {
            m_logger.warning(listenerName() + ": no screen to download " + url);
            return;
        }
        if (PermissionsManager.requestStoragePermissions(activity)) {
            m_logger.log(listenerName() + ": the download waits for the storage permission");
            return;
        }
        startDownload(activity);
    }

    /** The storage permission came: the download that waited for it starts. */
    public void onPermissionGranted() {
        Activity activity = m_helper.getActivity();
        if (m_pending && activity != null) {
            startDownload(activity);
        }
    }

    private void startDownload(Context context) {
        m_pending = false;
        Context app = context.getApplicationContext();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            fail("No download manager for " + m_url);
            return;
        }
        try {
            String fileName = URLUtil.guessFileName(m_url, m_contentDisposition, m_mimeType);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(m_url))
                    .setMimeType(m_mimeType)
                    .setTitle(fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            if (m_userAgent != null) {
                request.addRequestHeader("User-Agent", m_userAgent);
            }
            long id = manager.enqueue(request);
            ContextCompat.registerReceiver(app, createReceiver(id), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
            m_logger.log(listenerName() + ": download " + id + " of " + fileName + " started");
        } catch (RuntimeException e) {
            fail("Can't download " + m_url + ": " + e.getMessage());
        }
    }

    private void fail(String explanation) {
        m_logger.error(listenerName() + ": " + explanation);
        if (m_callback != null) {
            m_callback.onFail(explanation);
        }
    }
}
