package atws.shared.web;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import common.ILogger;

import utils.ResultCallback;

/**
 * Waits for the end of one download of the system's download manager (the one of uniqueId): a finished
 * download is opened in the app that shows its type and reported to the callback with its local path;
 * a failed one goes to handleFailure with the manager's reason. It unregisters itself after its download.
 */
public class OpenDownloadedContentBcastReceiver extends BroadcastReceiver {
    private final long m_downloadId;
    private final ResultCallback<String> m_callback;
    private final ILogger m_logger;

    public OpenDownloadedContentBcastReceiver(long uniqueId, ResultCallback<String> callback, ILogger logger) {
        m_downloadId = uniqueId;
        m_callback = callback;
        m_logger = logger;
    }

    public String logTag() {
        return "OpenDownloadedContentBcastReceiver";
    }

    public long getDownloadId() {
        return m_downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != m_downloadId) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // registered on another context, or already gone
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        int status = DownloadManager.STATUS_FAILED;
        int reason = 0;
        String localUri = null;
        String mimeType = null;
        try (Cursor cursor = manager != null ? manager.query(new DownloadManager.Query().setFilterById(id)) : null) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                mimeType = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
            }
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            handleSuccess(context, localUri, manager != null ? manager.getUriForDownloadedFile(id) : null, mimeType);
        } else {
            handleFailure(context, localUri, "Download " + id + " failed, status " + status + ", reason " + reason + ".");
        }
    }

    /** Opens the downloaded file (through the download manager's content uri) and reports its path. */
    public void handleSuccess(Context context, String downloadedContentPath, Uri contentUri, String mimeType) {
        m_logger.log(logTag() + ": downloaded " + downloadedContentPath);
        if (contentUri != null) {
            Intent view = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(contentUri, mimeType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(view);
            } catch (ActivityNotFoundException e) {
                m_logger.warning(logTag() + ": no app opens " + mimeType);
            }
        }
        if (m_callback != null) {
            m_callback.onSuccess(downloadedContentPath);
        }
    }

    /** A failed download: the explanation is logged and given to the callback. */
    public void handleFailure(Context context, String downloadedContentPath, String explanation) {
        m_logger.error(logTag() + ": " + explanation);
        if (m_callback != null) {
            m_callback.onFail(explanation);
        }
    }
}
