/*
 * Listens for the watchlist storage migration and runs the supplied continuation when it reports
 * done, ignoring both its success and source flags.
 */
package app.attrs;

import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;

public class StorageCompletionCallback extends WatchlistToCcpStorageMgr.MigrationListener {
    private final PostLoginTask postLoginTask;
    private final Runnable onComplete;

    public StorageCompletionCallback(PostLoginTask postLoginTask, Runnable onComplete) {
        super();
        this.postLoginTask = postLoginTask;
        this.onComplete = onComplete;
    }

    @Override
    public void onMigrationDone(boolean success, boolean fromCcp) {
        onComplete.run();
    }
}
