package atws.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.app.R;

import columns.ActionBarConfig;
import columns.ColumnIds;

import common.StringUtils;

import control.Record;

/**
 * The option's greeks (delta, gamma, theta, vega), one row each with its value from the record; a
 * value that has not come yet shows as a dash.
 */
public class ImpactOptionGreekView extends LinearLayout {

    /** The record's greek fields, in the order of the rows. */
    public static final int[] GREEK_COLUMNS = {ColumnIds.DELTA, ColumnIds.GAMMA, ColumnIds.THETA, ColumnIds.VEGA};
    /** The market data a screen asks for to show the view: the greek fields and the greeks flag. */
    public static final ActionBarConfig ACTION_BAR_CONFIG = new ActionBarConfig(GREEK_COLUMNS).add(ColumnIds.GREEKS);

    private static final int[] LABELS = {R.string.DELTA, R.string.GAMMA, R.string.RIBBON_THETA, R.string.RIBBON_VEGA};
    private static final String NO_VALUE = "-";

    private final TextView[] m_values = new TextView[GREEK_COLUMNS.length];

    public ImpactOptionGreekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < GREEK_COLUMNS.length; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            row.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            m_values[i] = new TextView(context);
            m_values[i].setText(NO_VALUE);
            row.addView(m_values[i]);
            addView(row);
        }
    }

    /** Shows the record's greeks. */
    public void bind(Record record) {
        for (int i = 0; i < GREEK_COLUMNS.length; i++) {
            String value = record != null ? record.value(GREEK_COLUMNS[i]) : null;
            m_values[i].setText(StringUtils.isNotEmpty(value) ? value : NO_VALUE);
        }
    }
}
