package atws.shared.ui.table;

/**
 * The preset table layouts under the names the screens use; they are BaseLayoutManager's.
 */
public final class TableLayouts extends BaseLayoutManager {

    private TableLayouts() {
    }

    /** The related positions table of the contract details screen. */
    public static TableLayout defaultLayout() {
        return relatedPositionsLayout();
    }

    public static TableLayout getRelatedPositionsLayoutForCd4() {
        return relatedPositionsCd4Layout();
    }
}
