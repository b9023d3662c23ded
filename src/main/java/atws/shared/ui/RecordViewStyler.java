package atws.shared.ui;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import atws.shared.util.BaseUIUtil;

import control.Record;

import common.ILogger;

import utils.DelayedRunner;
import utils.TaggedLogger;

/**
 * A panel that shows a record's market data: its price (the state views), the change (the left
 * views) and the change in percent (the right views), each in the colour of its sign. A screen
 * binds the record with its colour code (BaseUIUtil.getColorCode); the subclass names its views
 * and adds what else it shows.
 */
public abstract class RecordViewStyler {
    private final View m_root;

    /** Runs the panel's refreshes on the main thread after a delay; release drops the pending ones. */
    public final DelayedRunner delayedRunner = new DelayedRunner();

    public RecordViewStyler(View root) {
        m_root = root;
    }

    public View getRoot() {
        return m_root;
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /** The panel's log, under its tag. */
    public ILogger getLogger() {
        return new TaggedLogger(getLogTag());
    }

    /** The views that show the change. */
    public abstract List<? extends View> getLeftViews();

    /** The views that show the change in percent. */
    public abstract List<? extends View> getRightViews();

    /** The views that show the price. */
    public abstract List<? extends View> getStateViews();

    /** The record with its colour code: the panel's state, then its values. */
    public void bindWithState(Record record, int colorCode) {
        applyState(record, colorCode);
        updateViews(record, colorCode);
    }

    /** Binds the record in the colour of its change. */
    public void bind(Record record) {
        updateRecord(record, BaseUIUtil.getColorCodeForRecord(record, null, false));
    }

    /** Binds the record with its colour code. */
    public void updateRecord(Record record, int colorCode) {
        bindWithState(record, colorCode);
    }

    /** The panel goes: its pending refreshes are dropped. */
    public void release() {
        delayedRunner.cancel();
    }

    /** Takes the record's state (the subclass shows what else depends on it). */
    public void applyState(Record record, int colorCode) {
    }

    public void updateViews(Record record, int colorCode) {
        updateStateViews(record, colorCode);
        String change = record.getChange();
        for (View v : getLeftViews()) {
            bindSigned((TextView) v, change);
        }
        String changePercent = record.getChangePercent();
        for (View v : getRightViews()) {
            bindSigned((TextView) v, changePercent);
        }
    }

    /** The price in the colour of the code. */
    public void updateStateViews(Record record, int colorCode) {
        CharSequence price = formatValue(colorCode, record.getLastPrice());
        for (View v : getStateViews()) {
            setValueText((TextView) v, price);
        }
    }

    private void bindSigned(TextView view, String value) {
        setFormattedText(view, formatValue(BaseUIUtil.colorCodeOf(value), value));
    }

    /** The text in the foreground colour of the code (up, down); as it is for other codes. */
    public CharSequence formatValue(int colorCode, String text) {
        if (text == null) {
            return null;
        }
        if (colorCode != BaseUIUtil.COLOR_CODE_UP && colorCode != BaseUIUtil.COLOR_CODE_DOWN) {
            return text;
        }
        SpannableString s = new SpannableString(text);
        int color = BaseUIUtil.getForegroundColor(colorCode, Color.BLACK, true, m_root != null ? m_root.getContext() : null);
        s.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public void setFormattedText(TextView field, CharSequence text) {
        setTextIfChanged(field, text);
    }

    public void setValueText(TextView field, CharSequence text) {
        setFormattedText(field, text);
    }

    /** Sets the text only when it differs, so an unchanged value does not relayout the panel. */
    public static void setTextIfChanged(TextView view, CharSequence text) {
        if (view != null && !TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    /** The views that the layout has (a layout may leave some out). */
    @SafeVarargs
    public static <V extends View> List<V> toNonNullList(V... views) {
        List<V> list = new ArrayList<>();
        for (V v : views) {
            if (v != null) {
                list.add(v);
            }
        }
        return list;
    }
}
