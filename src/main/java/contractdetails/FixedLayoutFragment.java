package contractdetails;

import app.activity.relatedpositions.SymbolRelatedPositionsColumn;

/**
 * A related-positions column fragment with a fixed layout resource and no drawer.
 */
public final class FixedLayoutFragment extends SymbolRelatedPositionsColumn {

    @Override
    public boolean supportsDrawer() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return 2131624067;
    }
}
