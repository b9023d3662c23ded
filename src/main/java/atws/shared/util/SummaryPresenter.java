package atws.shared.util;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import atws.app.R;

import common.StringUtils;

import control.Record;

/**
 * Shows the day's change of a contract's price in one text view: the change and its percent,
 * green when up and red when down. Once stopped (the panel froze or went away) it no longer
 * changes the view.
 */
public class SummaryPresenter {
    private final TextView m_view;
    private boolean m_stopped;

    public SummaryPresenter(TextView view) {
        m_view = view;
    }

    public void update(Record record) {
        if (m_stopped) {
            return;
        }
        String change = record != null ? record.getChange() : null;
        String percent = record != null ? record.getChangePercent() : null;
        if (StringUtils.isEmpty(change) && StringUtils.isEmpty(percent)) {
            m_view.setText("");
            return;
        }
        String text = StringUtils.notNull(change);
        if (StringUtils.isNotEmpty(percent)) {
            text = text.isEmpty() ? percent : text + " (" + percent + ")";
        }
        m_view.setText(text);
        String sign = StringUtils.isNotEmpty(change) ? change : percent;
        int color = sign.startsWith("-") ? R.color.top_panel_negative_text
                : sign.startsWith("+") ? R.color.top_panel_positive_text : R.color.top_panel_text;
        m_view.setTextColor(ContextCompat.getColor(m_view.getContext(), color));
    }

    public void stop() {
        m_stopped = true;
    }

    public void destroy() {
        stop();
        m_view.setText("");
    }
}
