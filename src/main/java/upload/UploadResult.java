package upload;

import java.util.List;

import atws.shared.persistent.WatchlistItem;

/**
 * What the cloud storage answered to pages sent to it (WatchlistToCcpStorageMgr.saveToCloud): the
 * pages as it stored them.
 */
public class UploadResult {
    public final List<WatchlistItem> items;

    public UploadResult(List<WatchlistItem> items) {
        this.items = items;
    }
}
