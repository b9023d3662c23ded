package charting;

import android.os.Handler;
import android.os.Looper;

import atws.shared.activity.base.ChartCallbacks;

import columns.ActionBarConfig;

import control.Record;
import control.RecordListener;

/**
 * Follows a chart's record for a screen: asks for the chart's columns (options) and hands each change of
 * the record to the screen's listener on the main thread.
 */
public class RecordCallback implements RecordListener {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ChartCallbacks.RecordListener m_listener;
    private final ActionBarConfig m_options;

    public RecordCallback(ChartCallbacks.RecordListener listener, ActionBarConfig options) {
        m_listener = listener;
        m_options = options;
    }

    @Override
    public ActionBarConfig getActionConfig() {
        return m_options;
    }

    @Override
    public void onRecordChanged(Record record) {
        MAIN.post(() -> m_listener.onRecordChanged(record));
    }
}
