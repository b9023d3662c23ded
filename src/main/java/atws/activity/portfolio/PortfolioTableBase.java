package atws.activity.portfolio;

import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.TableModel;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import control.Record;
import control.RecordListener;

import profiling.ThreadUtils;

import tables.TaskHost;

import uportfolio.PortfolioSortField;

/**
 * Table model for portfolio rows that also serves as a TaskHost. Tasks that arrive off the UI
 * thread, or before a view is attached, wait in pendingTasks until a view can run them.
 */
public abstract class PortfolioTableBase extends TableModel implements TaskHost, RecordListener {

    public PortfolioController controller;
    public final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();

    public PortfolioTableBase(PortfolioAdapter2 adapter2) {
        super(adapter2);
    }

    /**
     * Runs the task right away when a view is attached and this is the UI thread,
     * otherwise queues it and posts it to the view.
     */
    @Override
    public void runTask(final Runnable task) {
        if (getTableView() == null || !ThreadUtils.isUiThread()) {
            // Each wrapper removes itself from pendingTasks before running its task. A wrapper
            // posted twice, once here and once by setTableView, therefore runs the task only once,
            // and a wrapper cleared by destroy never runs it.
            Runnable taskWrapper = new Runnable() {
                @Override
                public void run() {
                    // With no view attached, the wrapper stays queued and is posted again when
                    // setTableView receives a view.
                    if (getTableView() != null) {
                        if (pendingTasks.remove(this)) {
                            task.run();
                        } else {
                            logger().log("Queued task wrapper. Ignored to process task since already destroyed:" + task);
                        }
                    }
                }
            };
            pendingTasks.add(taskWrapper);
            post(taskWrapper);
        } else {
            task.run();
        }
    }

    @Override
    public void destroy() {
        // Cleared before super.destroy, so wrappers already posted find themselves missing and
        // skip their task.
        pendingTasks.clear();
        super.destroy();
    }

    @Override
    public void setTableView(FixedTableModelView view) {
        super.setTableView(view);
        if (view != null) {
            // Posts every queued wrapper again. Wrappers that already ran have left the queue, and
            // the remove check stops a second run.
            for (Iterator<Runnable> iter = pendingTasks.iterator(); iter.hasNext(); ) {
                Runnable t = iter.next();
                post(t);
            }
        }
    }

    public void refresh() {
        // Local copy, so a concurrent setController(null) cannot null the field between the check
        // and the call.
        PortfolioController controller = this.controller;
        if (controller != null) {
            controller.reload();
        }
    }

    public void logWithLevel(String msg, int logLevel) {
        FixedTableModelView fixedTableModelView = getTableView();
        if (fixedTableModelView != null) {
            fixedTableModelView.setColumnLabel(msg, logLevel);
        }
    }

    public void flushLog() {
        FixedTableModelView fixedTableModelView = getTableView();
        if (fixedTableModelView != null) {
            fixedTableModelView.onExpandedKeyDeleted();
        }
    }

    public abstract boolean applyFilters(PortfolioSortField filter, boolean appliedFilter, boolean loadFromServer, boolean uiInvoke);

    /** The table was created over this model (a subclass starts its data then). */
    public void onTableCreated() {
    }

    /** Another view shows the model now (null: none does). */
    public void onModelViewChanged(FixedTableModelView view) {
        setTableView(view);
    }

    /** The adapter that presents the model. */
    public FixedColumnTableAdapter getPresenter() {
        return getBoundAdapter();
    }

    /** The screen starts: the source asks for its data (a subclass listens to it as well). */
    public void subscribe() {
        requestData();
    }

    /** The screen ends: a subclass stops listening. */
    public void unsubscribe() {
    }

    public void setController(PortfolioController r) {
        controller = r;
    }

    @Override
    public void refreshData() {
        PortfolioAdapter2 adapter2 = (PortfolioAdapter2) getTableView();
        if (adapter2 != null) {
            adapter2.onRefreshChanged(false);
            requestData();
        }
    }

    @Override
    public void onRecordUpdated(Record portfolioRecord) {
        // A record not found among the rows causes a full refresh instead of a single-row update.
        int index = getRows().indexOf(portfolioRecord);
        if (index != -1) {
            updateRow(index);
        } else {
            updateAllRows();
        }
    }

    /** Redraws the row at that index. */
    public void updateRow(int index) {
        FixedTableModelView view = getTableView();
        if (view != null) {
            view.showRowAt(index);
        }
    }

    /** The list now starts at firstRow: that row is redrawn, or all rows when forced. */
    public void updateRow(int firstRow, boolean force) {
        if (force) {
            updateAllRows();
        } else {
            updateRow(firstRow);
        }
    }

    /** Redraws all rows. */
    public void updateAllRows() {
        FixedTableModelView view = getTableView();
        if (view != null) {
            view.refreshRows();
        }
    }
}
