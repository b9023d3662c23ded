package atws.shared.chart;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import atws.app.R;
import atws.shared.ui.editor.SpinnerItem;

/**
 * A row of the chart settings: the value selector of its setting (the row's spinner, R.id.value).
 * A picked value goes to applyInputValue as its text, with the row's state in progress meanwhile.
 */
public abstract class CriteriaFlow {
    private final Spinner m_valueSelector;
    private final RequestStateViewHolder m_stateHolder;

    protected CriteriaFlow(View view, Object setting, RequestStateViewHolder stateHolder) {
        m_stateHolder = stateHolder;
        m_valueSelector = view.findViewById(R.id.value);
        m_valueSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof SpinnerItem) {
                    onValuePicked(((SpinnerItem) item).text());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public Spinner getValueSelector() {
        return m_valueSelector;
    }

    /** The setting takes the picked value (its text). */
    public abstract void applyInputValue(String inputValue);

    private void onValuePicked(String text) {
        if (m_stateHolder != null) {
            m_stateHolder.setInProgress(true);
        }
        try {
            applyInputValue(text);
        } finally {
            if (m_stateHolder != null) {
                m_stateHolder.setInProgress(false);
            }
        }
    }
}
