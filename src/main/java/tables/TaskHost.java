package tables;

/**
 * A table source that runs work for its table (on the UI thread, once a table view is attached)
 * and reloads its data on request.
 */
public interface TaskHost {
    void runTask(Runnable task);

    void refreshData();
}
