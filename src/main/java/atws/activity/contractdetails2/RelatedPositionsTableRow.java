/*
 * One related position row in the table, wrapping the Record created for its symbol. From
 * construction, the record carries a listener that asks only for the symbol, so the row can show a
 * title before its full subscription. subscribeRecord adds the row itself as a listener for the
 * columns set by setColumns; unsubscribeRecord removes it and, on disconnect, the symbol listener
 * as well. Record changes are passed to the model, which posts a row update to the table.
 * getDisplayTitle builds the text shown in the symbol column, with extra strike, date and side
 * parts for event contracts.
 */
package atws.activity.contractdetails2;

import resources.ResourceStrings;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;
import app.contract.Contract;

import atws.shared.control.AEventSide;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import control.RecordListener;
import control.EventContractData;
import control.FieldFilter;
import control.Record;
import control.ControlRegistry;

import java.util.List;

import columns.ActionBarConfig;
import columns.ColumnIds;

import rows.TableRow;
import atws.shared.ui.table.RecordRow;

public class RelatedPositionsTableRow extends TableRow implements RecordListener, RecordRow {

    public static final String atSign = Character.toString('@');

    public final RelatedPositionsTableModel model;
    public final Record record;
    public final ActionBarConfig columnsState = new ActionBarConfig();

    /**
     * Listener held for the row's whole life whose only field request is the symbol; it is dropped
     * only by a disconnecting unsubscribeRecord.
     */
    public final RecordListener defaultColumns = new RecordListener() {
        @Override
        public ActionBarConfig getMktDataFlags() {
            return new ActionBarConfig(ColumnIds.SYMBOL);
        }
    };

    public RelatedPositionsTableRow(RelatedPositionsTableModel model, String symbol) {
        this.model = model;
        // Each row creates its own record from the symbol and subscribes the symbol listener at
        // once, before any full subscription.
        this.record = ControlRegistry
                .getInstance()
                .createRecordForSymbol(
                        new ConidExchange(symbol), "0"
                );
        record.subscribe(defaultColumns, true);
    }

    @Override
    public ActionBarConfig getMktDataFlags() {
        return columnsState;
    }

    public void setColumns(List<Integer> columns) {
        columnsState.clear();
        columnsState.addAll(columns);
    }

    public Record record() {
        return record;
    }

    @Override
    public Record getRecord() {
        return record;
    }

    @Override
    public void onRecordChanged(Record record, FieldFilter filter) {
        // The change is not drawn here; the model posts notifyRowChanged so the table updates
        // later.
        model.notifyRowChangedLater(this);
    }

    public CharSequence getDisplayTitle(Context context) {
        // The event-contract title is used only when the record also has event contract data;
        // otherwise the plain display text is used.
        if (record.isEventContract()) {
            EventContractData extra = record.getEventContractData();

            if (extra != null) {
                CommissionInfo contract = record.getCommissionInfo();
                String title = contract != null
                    ? contract.getDescription()
                    : record.getSymbol();

                return buildTitle(title, extra, context);
            }
        }

        String eventContract = Contract.getDisplayText(record);
        // When Contract.getDisplayText gives a null string, the record's contract description is
        // shown instead.
        return !StringUtils.isNotNull(eventContract)
                ? record.getContractDescription()
                : eventContract;
    }

    public Record getRowRecord() {
        return record;
    }

    public Record subscribeRecord() {
        // The record is returned only when subscribe reports true, so subscribeRows batches only
        // records that were actually subscribed.
        return record.subscribe(this, true) ? record : null;
    }

    public Record unsubscribeRecord(boolean disconnect) {
        // On disconnect the symbol listener goes first; without disconnect it stays, so the row
        // keeps its title data.
        if (disconnect) {
            record.unsubscribe(defaultColumns, true);
        }

        record.unsubscribe(this, true);
        return record;
    }

    public static CharSequence buildTitle(String title, EventContractData extra, Context context) {
        StringBuilder appendable = new StringBuilder();

        // Strike and date are each added with a leading space only when not empty; a strike of
        // "50" and no date give " 50".
        final String strike = extra.getStrike();
        if (StringUtils.isNotEmpty(strike)) {
            appendable.append(" ");
            appendable.append(strike);
        }

        final String date = extra.getDate();
        if (StringUtils.isNotEmpty(date)) {
            appendable.append(" ");
            appendable.append(date);
        }

        // An unknown side gives an empty side name with no color span; a known side is shown
        // uppercased in its side color.
        AEventSide side = AEventSide.side(extra.getSide());

        int res = side == null
                ? -1
                : side.getDisplayName();

        String sideVal = res == -1 ? "" : ResourceStrings.getString(res);
        SpannableString sideName = new SpannableString(sideVal.toUpperCase());

        if (side != null) {
            int color = side.color(context);
            sideName.setSpan(
                    new ForegroundColorSpan(color),
                    0, sideVal.length(),
                    17
            );
        }

        // For example, a title "T" with side name "S" and strike "50" joins to "T S  50" before
        // normalizeText, the double space coming from the strike's leading space.
        return BaseUIUtil.normalizeText(TextUtils.concat(
                title, " ", sideName, " ", appendable.toString()
        ));
    }

    @Override
    public String toString() {
        return "RelatedPositionsTableRow[record=" + this.record + ']';
    }
}
