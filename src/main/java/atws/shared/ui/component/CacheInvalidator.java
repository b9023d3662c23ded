package atws.shared.ui.component;

/**
 * A view that caches what it measured: invalidateCache drops that cache (and passes the call on to
 * a caching parent, as TableRowCellContainerLayout does).
 */
public interface CacheInvalidator {
    void invalidateCache();
}
