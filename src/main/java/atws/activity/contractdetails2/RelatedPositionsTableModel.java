/*
 * Holds the related-position rows of one contract and manages their market data subscriptions.
 * loadRelatedRows turns the separated symbol string into one row per symbol, releasing the
 * previous rows first when they are subscribed; subscribeRows and releaseRows subscribe or drop
 * every row's record and pass the affected records to ControlRegistry in one batch. dataLoaded
 * records whether rows are subscribed, and autoUpdate, set by the controller from section
 * visibility, decides whether refreshIfIdle and loadRelatedRows subscribe on their own.
 * requestData and releaseRowsLater move their work onto the UI thread, and row changes reach the
 * table view through a posted notifyRowChanged.
 */
package atws.activity.contractdetails2;

import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.TableModel;
import atws.shared.util.BaseUIUtil;

import com.connection.fix.FixUtils;

import common.StringUtils;

import control.Record;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import columns.ColumnIds;

import rows.RowSet;

import utils.CodecUtils;

public class RelatedPositionsTableModel extends TableModel {

    /**
     * Security type and expiry are requested for every row on top of the adapter's own columns.
     */
    public static final List<Integer> columnIds = ListUtils.listOf(
            ColumnIds.SECURITY_TYPE,
            ColumnIds.EXPIRY
    );

    public boolean dataLoaded;
    public boolean autoUpdate;
    public List<Integer> fieldIds;
    public String lastSymbol;

    public RelatedPositionsTableModel(RelatedPositionsTable adapter) {
        super(adapter);
        fieldIds = buildColumnList(adapter);
    }

    @Override
    public String getTag() {
        return "RelatedPositionsTableModel";
    }

    @Override
    public void requestData() {
        RelatedPositionsTableModel self = this;
        // Subscribing runs on the UI thread, where the rows and table view are changed.
        BaseUIUtil.runOnUiThread(self::subscribeRows);
    }

    @Override
    public void setTableView(FixedTableModelView h) {
        super.setTableView(h);

        // When a new table view arrives, the field list is rebuilt from that view's columns; the
        // view must be a RelatedPositionsTable or the cast fails.
        if (h != null) {
            fieldIds = buildColumnList(
                    (RelatedPositionsTable) h
            );
        }
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public final List<Integer> buildColumnList(RelatedPositionsTable adapter) {
        List<Integer> list = adapter.getColumnsModel().getFieldIds();
        // The two extra columns are appended after the adapter's field ids, in place, on the list
        // returned by getFieldIds.
        list.addAll(columnIds);

        return list;
    }

    public final void notifyRowChanged(RelatedPositionsTableRow row) {
        FixedTableModelView h = getTableView();
        if (h != null) {
            h.updateRow(row);
        }
    }

    public final void releaseRowsDeferred(boolean disconnect) {
        releaseRows(disconnect);
    }

    public void loadRelatedRows(String symbol, boolean collapsed) {
        String previousSymbol = lastSymbol;
        // Rows are rebuilt only when the symbol string changes; the same string again leaves rows
        // and subscriptions alone.
        if (!StringUtils.equals(symbol, previousSymbol)) {
            // Old rows are released first whenever they are still subscribed.
            if (dataLoaded) {
                releaseRows(true);
            }
            // This assignment must follow releaseRows, which clears lastSymbol; in the other order
            // the new symbol would be lost and the next call would rebuild again.
            lastSymbol = symbol;

            RowSet set = getRows();
            set.clear();

            // For example, a string with two symbols split by FixUtils.LIST_SEPARATOR yields two
            // rows; a null string yields none.
            for (String relatedSymbol : parseSymbols(symbol)) {
                set.add(new RelatedPositionsTableRow(this, relatedSymbol));
            }
            notifyRowsChanged();

            // New rows subscribe here only if both flags are true; otherwise they wait for
            // requestData or refreshIfIdle.
            if (collapsed && autoUpdate) {
                subscribeRows();
            }
        }
    }

    public void notifyRowChangedLater(RelatedPositionsTableRow row) {
        RelatedPositionsTableModel self = this;
        post(() -> self.notifyRowChanged(row));
    }

    public List<String> parseSymbols(String symbol) {
        return StringUtils.isNotNull(symbol)
                ? CodecUtils.split(symbol, FixUtils.LIST_SEPARATOR)
                : new ArrayList<>();
    }

    public final void subscribeRows() {
        RowSet rows = getRows();
        // With no rows, dataLoaded stays false, so refreshIfIdle can try again once rows exist.
        if (rows.isEmpty()) {
            return;
        }
        dataLoaded = true;

        List<Record> records = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            RelatedPositionsTableRow row = (RelatedPositionsTableRow) rows.getRow(i);
            row.setColumns(fieldIds);
            // Every row first takes the current field list; only records whose subscribe call
            // returned true are propagated.
            final Record record = row.subscribeRecord();
            if (record != null) {
                records.add(record);
            }
        }

        if (!records.isEmpty()) {
            ControlRegistry.getInstance().propagateRecords(records);
        }
    }

    public final void releaseRows(boolean disconnect) {
        dataLoaded = false;
        Record record;
        List<Record> records = new ArrayList<>();
        RowSet rows = getRows();

        for (int i = rows.size() - 1; i >= 0; i--) {
            RelatedPositionsTableRow row = (RelatedPositionsTableRow) rows.getRow(i);
            record = row.unsubscribeRecord(disconnect);
            // Records are collected only on a full disconnect; a plain release unsubscribes the
            // rows but propagates nothing.
            if (disconnect) {
                records.add(record);
            }
        }

        if (!records.isEmpty()) {
            ControlRegistry.getInstance().propagateRecords(records);
        }

        // Clearing lastSymbol makes the next loadRelatedRows rebuild rows even for the same symbol
        // string.
        lastSymbol = null;
        if (disconnect) {
            rows.clear();
        }

        FixedTableModelView h = getTableView();
        if (h != null) {
            h.notifyDataSetChanged();
        }
    }

    public void refreshIfIdle() {
        // Data is requested only while the section is visible and nothing is subscribed, so
        // repeated binds do not subscribe twice.
        if (autoUpdate && !dataLoaded) {
            requestData();
        }
    }

    public void releaseRowsLater(boolean disconnect) {
        RelatedPositionsTableModel self = this;
        BaseUIUtil.runOnUiThread(() -> self.releaseRowsDeferred(disconnect));
    }
}
