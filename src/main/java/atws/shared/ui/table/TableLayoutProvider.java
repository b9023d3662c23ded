package atws.shared.ui.table;

/**
 * The market data panel's layouts (by security type, by web descriptor); they are BaseLayoutManager's.
 */
public final class TableLayoutProvider extends BaseLayoutManager {

    private TableLayoutProvider() {
    }
}
