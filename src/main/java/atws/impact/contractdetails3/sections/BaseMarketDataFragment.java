/*
 * Base class for sections that redraw from a market-data Record. Each incoming record is stored.
 * Only while the fragment is resumed does it show or hide its root view and hand the record to
 * updateMarketData. onSubscriptionReady replays the last stored record, so an update that arrived
 * while not resumed is drawn later.
 */
package atws.impact.contractdetails3.sections;

import common.StringUtils;

import app.contract.SecurityType;

import android.widget.TextView;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;

import control.Record;

import utils.CodecUtils;
import utils.Logger;

public abstract class BaseMarketDataFragment<T extends BaseSubscription> extends BaseContractDetailsFragment<T> {

    public Record record;

    /**
     * Skips null views, empty new text, and text equal to what is already shown, so an empty
     * update keeps the last value on screen.
     */
    public static void setTextIfChanged(TextView view, CharSequence newText) {
        if (view != null && StringUtils.isNotEmpty(newText) && !StringUtils.areEqual(newText, view.getText())) {
            view.setText(newText);
        }
    }

    @Override
    public final void onRecordChanged(Record record) {
        this.record = record;
        // The record is stored before this check, so onSubscriptionReady can replay a record that
        // arrived while the fragment was not resumed.
        if (!isResumed()) {
            return;
        }
        boolean hide = isMarketDataHidden();
        BaseUIUtil.setVisibleOrGone(getRootView(), !hide);
        if (hide) {
            return;
        }
        updateMarketData(record);
    }

    @Override
    public void onSubscriptionReady() {
        super.onSubscriptionReady();
        if (record != null) {
            onRecordChanged(record);
        }
    }

    /**
     * Called from {@link #onRecordChanged(Record)} after the base checks.
     */
    public abstract void updateMarketData(Record record);

    /**
     * @return true to hide section content, false - to show it.
     */
    public abstract boolean isMarketDataHidden();

    /**
     * Normalizes the string before parsing it. Empty input gives Double.MAX_VALUE without logging;
     * input that still fails to parse after normalizing is logged and also gives Double.MAX_VALUE.
     */
    public double parsePrice(String priceStr) {
        if (StringUtils.isEmpty(priceStr)) {
            return Double.MAX_VALUE;
        }

        String normalized = CodecUtils.normalizeNumber(priceStr);

        try {
            return Double.parseDouble(normalized);
        } catch (NumberFormatException e) {
            Logger.error("price parse error for string '" + priceStr + "'");
            return Double.MAX_VALUE;
        }
    }

    /**
     * Returns the security type decoded from the record's sec type code, or UNKNOWN when no record
     * has been stored.
     */
    public SecurityType getCurrency() {
        return record != null ? SecurityType.fromCode(record.getSecType()) : SecurityType.UNKNOWN;
    }
}
