package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import control.Record;

/**
 * The view of one order row bound to its record. The row shows and listens to clicks only once
 * activated; each record update goes through updateFromRecord, which subclasses extend with their
 * own views. horizontalMode tells whether the row is laid out for an active (horizontal) order.
 */
public class BaseOrderRow implements ExchangeRowController {
    private final Activity m_activity;
    private final View m_view;
    private final View.OnClickListener m_onClickListener;
    private final boolean m_horizontalMode;
    private Record m_record;
    private boolean m_active;

    public BaseOrderRow(Activity activity, View view, View.OnClickListener onClickListener, boolean horizontalMode, Record record) {
        m_activity = activity;
        m_view = view;
        m_onClickListener = onClickListener;
        m_horizontalMode = horizontalMode;
        m_record = record;
    }

    public Activity activity() {
        return m_activity;
    }

    public View view() {
        return m_view;
    }

    public boolean horizontalMode() {
        return m_horizontalMode;
    }

    public Record record() {
        return m_record;
    }

    public boolean isActive() {
        return m_active;
    }

    @Override
    public void activate() {
        m_active = true;
        m_view.setVisibility(View.VISIBLE);
        m_view.setOnClickListener(m_onClickListener);
        updateFromRecord(m_record);
    }

    @Override
    public void update(Record record) {
        m_record = record;
        if (m_active) {
            updateFromRecord(record);
        }
    }

    /** Keeps the record; subclasses show its data in their views. */
    public void updateFromRecord(Record record) {
        if (record != null) {
            m_record = record;
        }
    }

    @Override
    public void dispose() {
        m_active = false;
        m_view.setOnClickListener(null);
    }
}
