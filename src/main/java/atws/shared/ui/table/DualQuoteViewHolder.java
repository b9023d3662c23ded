/*
 * Binds one table row into a two-line quote cell: a caption and two values on top, and a caption
 * and two values below. For a special row, the top line shows ask and bid and the bottom line
 * shows high and low. For any other row, the top line shows high and low, and the bottom line
 * shows a pair chosen by security type. Examples are future value and yield, greeks, yield alone,
 * or the 52-week high and low. High and low take a colour from the record's colour code; every
 * other value uses the default colour.
 */
package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;
import app.contract.SecurityType;
import control.Record;
import app.ids.AttrIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import resources.ResourceStrings;
import rows.TableRow;
import common.StringUtils;

public class DualQuoteViewHolder extends BaseRowHolder {
    public final AdjustableTextView leftTopText;
    public final AdjustableTextView rightTopText;
    public final AdjustableTextView leftBottomText;
    public final AdjustableTextView rightBottomText;
    public final TextView topCaption;
    public final TextView bottomCaption;

    public DualQuoteViewHolder(View view) {
        this(view, false);
    }

    public DualQuoteViewHolder(View view, boolean isColumnTextAdjustable) {
        super(view, isColumnTextAdjustable);

        // The four value views are collected so syncTextSizes can keep their text sizes in line.
        AdjustableTextView[] textViews = new AdjustableTextView[4];

        // requireViewById throws if the layout lacks any of these ids, so every dual-quote layout
        // must contain all six views.
        textViews[0] = leftTopText = (AdjustableTextView) view.requireViewById(ViewIds.leftTopText);
        textViews[1] = rightTopText = (AdjustableTextView) view.requireViewById(ViewIds.rightTopText);
        textViews[2] = leftBottomText = (AdjustableTextView) view.requireViewById(ViewIds.leftBottomText);
        textViews[3] = rightBottomText = (AdjustableTextView) view.requireViewById(ViewIds.rightBottomText);

        topCaption = (TextView) view.requireViewById(ViewIds.topCaption);
        bottomCaption = (TextView) view.requireViewById(ViewIds.bottomCaption);

        BaseUIUtil.syncTextSizes(view, textViews);
    }

    @Override
    public void bind(TableRow row) {
        super.bind(row);

        // With no row data only the four values are blanked; the two captions keep their previous
        // text.
        RecordRow rowData = (RecordRow) row.getRowData();

        if (rowData != null) {
            final Record record = rowData.getRecord();
            boolean isSpecialRow = record.isSpecialRow();
            int textColor;

            // color code 6 gets its own theme color
            if (BaseUIUtil.getColorCodeForRecord(record, record.getLastPrice(), false) == 6) {
                textColor = BaseUIUtil.getThemeColor(getContext(), AttrIds.specialTextColor);
            } else {
                textColor = getDefaultColor();
            }

            // In both branches the high/low line is written through bindRowValues, only on
            // opposite lines; the other line's colours are set to the default by its own bind
            // method.
            if (isSpecialRow) {
                bindSpecialRow(record);
                bindRowValues(row, textColor, bottomCaption, leftBottomText, rightBottomText);
            } else {
                bindRowValues(row, textColor, topCaption, leftTopText, rightTopText);
                bindDefaultRow(record);
            }
        } else {
            leftTopText.setText("");
            rightTopText.setText("");
            leftBottomText.setText("");
            rightBottomText.setText("");
        }
    }

    /**
     * Only the top views are touched, so a special row relies on bindRowValues to fill the bottom
     * line.
     */
    public final void bindSpecialRow(Record record) {
        topCaption.setText(StringIds.askBidCaption);
        leftTopText.setText(record.getAsk());
        rightTopText.setText(record.getBid());

        leftTopText.setTextColor(getDefaultColor());
        rightTopText.setTextColor(getDefaultColor());
    }

    public final void bindDefaultRow(Record record) {
        SecurityType secType = SecurityType.fromCode(record.getSecType());
        // The overflow mode is reset on every bind, because recycled views may hold a value set
        // elsewhere.
        leftBottomText.setOverflowMode(0);

        if (SecurityType.FUTURE == secType) {
            // The caption joins the future and yield resource strings with a slash.
            String caption = ResourceStrings.getString(StringIds.futureCaption) + "/" + ResourceStrings.getString(StringIds.yieldCaption);
            bottomCaption.setText(caption);
            leftBottomText.setText(record.getFutureValue());
            RecordRowWrapper wrapper = new RecordRowWrapper(record);
            String yield = record.getYield();
            // The yield view is styled from the yield string before its text is set.
            TableTextStyler.apply(wrapper, rightBottomText, yield);
            rightBottomText.setText(record.getYield());
        } else if (SecurityType.OPTION == secType || SecurityType.FOP == secType) {
            bottomCaption.setText(StringIds.greeksCaption);

            // A blank delta or gamma clears that view's text.
            if (StringUtils.isNotBlank(record.getDelta())) {
                // The delta value is prefixed with the Greek delta sign and a space.
                leftBottomText.setText("\u03B4 " + record.getDelta());
            } else {
                leftBottomText.setText("");
            }
            if (StringUtils.isNotBlank(record.getGamma())) {
                // The gamma value is prefixed with the Greek gamma sign and a space.
                rightBottomText.setText("\u03B3 " + record.getGamma());
            } else {
                rightBottomText.setText("");
            }
        } else if (SecurityType.WARRANT == secType || SecurityType.CFD == secType) {
            bottomCaption.setText(StringIds.warrantCfdCaption);
            leftBottomText.setText(record.getWarrantCfdValue());
            // Types showing a single value clear the right view, so a recycled cell shows no stale
            // number.
            rightBottomText.setText("");
        } else if (SecurityType.BOND == secType || SecurityType.FUND == secType) {
            bottomCaption.setText(StringIds.yieldCaption);
            RecordRowWrapper wrapper = new RecordRowWrapper(record);
            String yield = record.getYield();
            TableTextStyler.apply(wrapper, leftBottomText, yield);
            leftBottomText.setText(yield);
            rightBottomText.setText("");
        } else if (SecurityType.PHYSICAL_STANDARD == secType || SecurityType.PHYSICAL_INSTANCE == secType || SecurityType.CRYPTO == secType) {
            // Physical/Crypto
            bottomCaption.setText(StringIds.physicalCryptoCaption);
            leftBottomText.setText(record.getPhysicalCryptoValue());
            rightBottomText.setText("");
        } else if (secType == SecurityType.UNKNOWN) {
            // Unknown
            bottomCaption.setText("");
            leftBottomText.setText("");
            rightBottomText.setText("");
        } else {
            // all other cases
            bottomCaption.setText(StringIds.week52Caption);
            leftBottomText.setText(record.getHigh52Week());
            rightBottomText.setText(record.getLow52Week());
        }

        // The colour reset runs after every branch, so bottom values never keep a colour from an
        // earlier bind.
        leftBottomText.setTextColor(getDefaultColor());
        rightBottomText.setTextColor(getDefaultColor());
    }

    public final void bindRowValues(final TableRow row, int textColor, TextView rowCaption, TextView leftRowText,
                               TextView rightRowText) {
        rowCaption.setText(StringIds.highLowCaption);
        // Assumes the row data is a non-null RecordRow; bind checks this before calling.
        final Record record = ((RecordRow) row.getRowData()).getRecord();

        RecordRowWrapper wrapper = new RecordRowWrapper(record);
        // Styling uses the row's record through a wrapper, and the colour from the caller is
        // applied afterwards, over the style.
        TableTextStyler.apply(wrapper, leftRowText, record.getHigh());
        TableTextStyler.apply(wrapper, rightRowText, record.getLow());

        leftRowText.setTextColor(textColor);
        leftRowText.setText(record.getHigh());
        rightRowText.setTextColor(textColor);
        rightRowText.setText(record.getLow());
    }

    /**
     * Adapts a bare Record to RowIdProvider so TableTextStyler can style views that are not bound
     * through a TableRow.
     */
    public static class RecordRowWrapper implements RowIdProvider {
        public final Record record;

        public RecordRowWrapper(Record record) {
            this.record = record;
        }

        @Override
        public int getRowId() {
            return this.record.getRowId();
        }
    }
}
