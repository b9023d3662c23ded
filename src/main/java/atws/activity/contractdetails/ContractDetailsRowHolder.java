/*
 * Extends the header row with labelled, privacy-masked cells for title, ask, bid, last, a detail
 * value and an optional delta, all bound from a Record. bind reads the record's fields and hands
 * them to bindAll. bindAll sets the texts through overridable format hooks and colours each cell
 * from the frozen state and the event type. Subclasses adjust the layout and text by overriding
 * the create and format methods and isColorEnabled, and the constructor creates the cells after
 * the header's own setup.
 */
package atws.activity.contractdetails;

import common.StringUtils;

import android.view.View;

import app.attrs.AppContext;
import atws.app.R;
import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.ui.table.RowIdProvider;
import atws.shared.ui.table.TableTextStyler;
import atws.shared.util.BaseUIUtil;

import control.Record;
import control.ControlRegistry;

import atws.shared.util.ValueUtils;

import privacy.LabeledPrivacyCell;
import privacy.PrivacyCell;

import theme.ThemeConfig.ThemeColors;

/**
 * Abstract holder for a row of value cells bound from a {@link Record}.
 */
public abstract class ContractDetailsRowHolder extends ContractDetailsHeaderHolder {
    public final LabeledPrivacyCell titleCell;
    public final LabeledPrivacyCell askCell;
    public final LabeledPrivacyCell bidCell;
    /**
     * Null unless daily PnL is shown and the layout holds the delta view.
     */
    public LabeledPrivacyCell deltaCell;
    public final LabeledPrivacyCell lastCell;
    public PrivacyCell detailView;
    /**
     * Cached on first use by getValueSupplier.
     */
    public RowIdProvider valueSupplier;

    public final int positiveColor;
    public final int negativeColor;

    public static int getRowKey(Record r) {
        return r.getRowId();
    }

    public ContractDetailsRowHolder(View view) {
        super(view);
        // The cells come from overridable factories, called here before a subclass's own fields
        // are set.
        titleCell = createTitleCell(view);
        askCell = createAskCell(view);
        bidCell = createBidCell(view);
        // The delta cell is made only when daily PnL is shown and the layout holds
        // getDeltaViewId(); otherwise it stays null and bindAll skips it.
        if (AppContext.instance().showDailyPnl() && view.findViewById(getDeltaViewId()) != null) {
            deltaCell = createDeltaCell(view);
        }
        lastCell = createLastCell(view);
        detailView = createDetailView(view);
        // Sign colours are read from the view's theme once, at construction.
        positiveColor = BaseUIUtil.getViewThemeColor(view, R.attr.positiveColor);
        negativeColor = BaseUIUtil.getViewThemeColor(view, R.attr.negativeColor);
    }

    public boolean isColorEnabled() {
        return true;
    }

    public int getSignColor(String text) {
        // Any text that ValueUtils does not count as positive gets negativeColor.
        return ValueUtils.isPositive(text) ? positiveColor : negativeColor;
    }

    public String formatTitle(Record r, String text) {
        return text;
    }

    public String formatLast(Record r, String text) {
        return text;
    }

    public String formatAsk(Record r, String text) {
        return text;
    }

    public int getDeltaViewId() {
        return R.id.delta;
    }

    public String formatBid(Record r, String text) {
        return text;
    }

    public String formatDetail(Record r, String value) {
        return value;
    }

    public String formatDelta(Record r, String text) {
        return text;
    }

    public int pickValueColor(String text, boolean isFrozen, boolean isSuspended, boolean isDelayed) {
        return isFrozen ? frozenTextColor : pickColor(isSuspended, isDelayed, text);
    }

    public int pickDetailColor(String text, boolean isFrozen, boolean isSuspended, boolean isDelayed) {
        return isFrozen ? frozenTextColor : pickColor(isSuspended, isDelayed, text);
    }

    public LabeledPrivacyCell getTitleCell() {
        return titleCell;
    }

    public LabeledPrivacyCell getAskCell() {
        return askCell;
    }

    public LabeledPrivacyCell getBidCell() {
        return bidCell;
    }

    public LabeledPrivacyCell getDeltaCell() {
        return deltaCell;
    }

    public LabeledPrivacyCell getLastCell() {
        return lastCell;
    }

    @Override
    public int pickColor(boolean isSuspended, boolean isDelayed, String text) {
        // With colouring disabled, data is never coloured as delayed, while the suspended state
        // still reaches the base pickColor.
        return super.pickColor(isSuspended, isDelayed && isColorEnabled(), text);
    }

    public LabeledPrivacyCell createAskCell(View view) {
        return new LabeledPrivacyCell(view, R.id.ask, R.string.ASK, PrivacyDisplayMode.HIDE, "-");
    }

    public LabeledPrivacyCell createBidCell(View view) {
        return new LabeledPrivacyCell(view, R.id.bid, R.string.BID, PrivacyDisplayMode.HIDE, "-");
    }

    public LabeledPrivacyCell createTitleCell(View view) {
        return new LabeledPrivacyCell(view, R.id.title, R.string.TITLE, PrivacyDisplayMode.HIDE, "-");
    }

    public LabeledPrivacyCell createDeltaCell(View view) {
        return new LabeledPrivacyCell(view, R.id.delta, R.string.DELTA, PrivacyDisplayMode.HIDE, "-");
    }

    public LabeledPrivacyCell createLastCell(View view) {
        return new LabeledPrivacyCell(view, R.id.last, R.string.LAST, PrivacyDisplayMode.HIDE, "-");
    }

    public LabeledPrivacyCell createDetailView(View view) {
        // The detail cell is the volume view with the VOL label, and bind feeds it the record's
        // volume.
        return new LabeledPrivacyCell(view, R.id.volume, R.string.VOL, PrivacyDisplayMode.HIDE, "-");
    }

    public void bindAll(Record r, int changeType, String value, String ask, String title, String delta, String last, String bid, String detail) {
        // The title cell gets the record's title, while value (the display title from bind) goes
        // to the masked header value.
        titleCell.setText(formatTitle(r, title));
        bindValue(value, r.useSuperscript());
        if (askCell != null) {
            // The ask view is styled for the row key from getValueSupplier before its text is set.
            TableTextStyler.applyStyle(getValueSupplier(r), askCell.getValueView(), ask);
            askCell.setText(formatAsk(r, ask));
        }
        bidCell.setText(formatBid(r, bid));

        // Frozen counts only while the session tracker does not ignore it. As in applyText, change
        // type 6 means suspended and 1 delayed.
        boolean isFrozen = r.isFrozen() && !ControlRegistry.getInstance().getSessionTracker().isFrozenIgnored();
        boolean isSuspended = changeType == 6;
        boolean isDelayed = changeType == 1;

        // The title colour is picked from the title text, and pickValueColor and pickDetailColor
        // are the hooks subclasses use to change it.
        int baseColor = pickValueColor(title, isFrozen, isSuspended, isDelayed);
        // With colouring disabled, every cell gets the theme's default background. Otherwise
        // frozen beats delayed: a record that is both frozen and delayed gets
        // frozenBackgroundColor.
        int backgroundColor = isColorEnabled()
                ? isFrozen ? frozenBackgroundColor : (isDelayed ? delayedBackgroundColor : defaultBackgroundColor)
                : ThemeColors.DEFAULT_BACKGROUND;
        titleCell.setColors(baseColor, backgroundColor);

        // A null delta leaves the delta cell as it was. bind passes "" when daily PnL is hidden,
        // but the cell does not exist in that case.
        if (delta != null && deltaCell != null) {
            deltaCell.setText(formatDelta(r, StringUtils.notNull(delta)));
            int deltaColor = isFrozen ? frozenTextColor : pickColor(isSuspended, isDelayed, delta);
            deltaCell.setColors(deltaColor, backgroundColor);
        }

        // Last is formatted before its colour is picked, so the colour follows the text that is
        // shown.
        last = formatLast(r, last);
        int lastColor = isFrozen ? frozenTextColor : pickColor(isSuspended, isDelayed, last);
        bindField(lastCell, last, backgroundColor, lastColor);

        detail = formatDetail(r, detail);
        int detailColor = pickDetailColor(detail, isFrozen, isSuspended, isDelayed);
        bindField(detailView, detail, backgroundColor, detailColor);
    }

    @Override
    public void bind(Record r, int eventType) {
        String displayTitle = getDisplayTitle(r);
        String ask = r.getAsk();
        String title = r.getTitle();
        String bid = r.getBid();
        String last = r.getLast();
        String volume = r.getVolume();

        // The display title becomes the header value and the volume the detail value; delta is the
        // daily PnL, or empty when daily PnL is hidden.
        bindAll(r, eventType, displayTitle, ask, title, AppContext.instance().showDailyPnl() ? r.getDailyPnl() : "", last, bid, volume);
    }

    public final void bindField(PrivacyCell cell, String text, int backgroundColor, int textColor) {
        // A null cell is skipped, so absent optional cells such as detailView cost nothing.
        if (cell != null) {
            cell.setColors(textColor, backgroundColor);
            cell.setText(StringUtils.notNull(text));
        }
    }

    public PrivacyCell getDetailView() {
        return detailView;
    }

    public final RowIdProvider getValueSupplier(Record r) {
        // Built once from the first record passed. Later calls return the same supplier, which
        // keeps reporting that first record's row id.
        if (valueSupplier == null) {
            valueSupplier = () -> getRowKey(r);
        }
        return valueSupplier;
    }
}
