/*
 * Declares a store of items with change tracking, a limit, callback-based loading and Contract
 * lookup by id. preloadItems and prefetchItems default to no-ops that never run their callback.
 */
package atws.shared.persistent;

import app.contract.Contract;

import java.util.List;
import java.util.Map;

public interface PersistentStore {

    boolean hasPendingChanges();

    int count();

    void loadItems(List items, Runnable callback);

    void setLimit(int limit);

    default void preloadItems(List items, Runnable callback) {
        // no - op
    }

    default void prefetchItems(List items, Runnable callback) {
        // no - op
    }

    Contract findItem(String id);

    void runWhenReady(Runnable task);
}
