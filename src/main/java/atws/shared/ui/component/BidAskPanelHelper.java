package atws.shared.ui.component;

import android.view.View;

import control.Record;

/**
 * The bid and ask part of a price panel. In the compact layout the ask stands in its own holder
 * under the bid (LEFT_ASK_HOLDER shown). For a panel without live data it also says whether a
 * market data snapshot of the record may be asked for: not while one is on its way; then the
 * panel's refresh runs again a moment later to look once more.
 */
public class BidAskPanelHelper {
    /** How long a pending snapshot is waited for before the panel looks again. */
    public static final long SNAPSHOT_RECHECK_MS = 1000L;

    private final View m_root;
    private final View m_leftAskHolder;

    public BidAskPanelHelper(View root, int bidHolderId, int leftAskHolderId, int bidPriceId, int bidVolumeId, int bidXId, int bidSpacerId,
                             int bidPriceTitleId, int askPriceId, int askVolumeId, int askXId, int askLabelId, int askPriceTitleId) {
        m_root = root;
        m_leftAskHolder = root.findViewById(leftAskHolderId);
    }

    /** The ask has its own holder under the bid. */
    public boolean isCompact() {
        return m_leftAskHolder != null && m_leftAskHolder.getVisibility() == View.VISIBLE;
    }

    /**
     * True when a snapshot of the record may be asked for now (none is on its way); otherwise
     * refresh runs again after SNAPSHOT_RECHECK_MS.
     */
    public boolean bindSnapshot(Record record, Runnable refresh) {
        if (record == null || !record.snapshotPending()) {
            return true;
        }
        m_root.postDelayed(refresh, SNAPSHOT_RECHECK_MS);
        return false;
    }
}
