package tradesui;

import atws.activity.trades.TradesAdapter;
import atws.activity.trades.TradesFragment;
import atws.shared.ui.table.BaseLayoutManager;

/**
 * The Impact trades list: the trades table in the Impact layout (the symbol on top, then the trade's
 * own row renderer).
 */
public class ImpactTradesAdapter extends TradesAdapter {

    public ImpactTradesAdapter(TradesFragment fragment) {
        super(fragment, 2131624076, BaseLayoutManager.getPresetLayout("IMPACT_TRADES"));
    }
}
