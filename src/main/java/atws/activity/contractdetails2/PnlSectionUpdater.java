/*
 * Updates a P&L value header from computed P&L data instead of from plain record binding, whose
 * bind override does nothing. updateFromPnl sets the record, binds the P&L text, then applies the
 * link together with realtime state, color and last update time.
 */
package atws.activity.contractdetails2;

import app.attrs.AppContext;

import app.contract.SecurityType;

import android.view.View;

import atws.activity.contractdetails.ContractDetailsHeaderHolder;

import control.ControlRegistry;
import control.Record;

import portfolio.PnlData;

public class PnlSectionUpdater extends ContractDetailsHeaderHolder {

    public PnlSectionUpdater(View view) {
        super(view);
    }

    @Override
    public void bind(Record rec, int color) {
        // nothing to do.
    }

    /**
     * Update with Profit n Loss computation result.
     */
    public void updateFromPnl(Record rec, PnlData pd, int colorCode) {
        setRecord(rec);

        SecurityType type = SecurityType.fromCode(rec.getSecType());
        // Bonds get the bond P&L text; the record's staleness is passed as the second bindValue
        // argument.
        String referenceExchange = SecurityType.isBond(type) ? pd.getBondPnlText() : pd.getPnlText();
        bindValue(referenceExchange, rec.isStale());

        String link = AppContext.getInstance().isPnlLinkEnabled() ? pd.getLink() : "";
        // The realtime flag is true only for a realtime record outside snapshot mode, and a
        // disabled P&L link is passed as an empty string.
        applyText(link, rec.isRealtime() && !ControlRegistry.getInstance().getSessionTracker().isSnapshotMode(), colorCode, rec.getLastUpdate());
    }
}
