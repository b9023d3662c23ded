package optanalysis;

import android.view.View;

import control.Record;

/**
 * The option analysis screen's browser panel: it names the contract that the analysis is about
 * (its symbol, as the panel's description) from the contract's record as it changes.
 */
public class OptAnalysisPresenter {
    private final View m_browserLayout;

    public OptAnalysisPresenter(View browserLayout) {
        m_browserLayout = browserLayout;
    }

    public void onRecordChanged(Record record) {
        if (record != null && record.getSymbol() != null) {
            m_browserLayout.setContentDescription(record.getSymbol());
        }
    }
}
