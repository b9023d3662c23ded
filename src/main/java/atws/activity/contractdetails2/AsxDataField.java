package atws.activity.contractdetails2;

import atws.app.R;

import control.Record;

/**
 * The rows of a contract's ASX data section, in the order they are shown: each names its label,
 * the tooltip that explains it (0 for none) and how its value is read from the record.
 */
public enum AsxDataField {
    /** The contract's ASX data (its variable tick sizes), as the record carries it. */
    VARIABLE_TICKS(R.string.asx_variable_ticks, R.string.asx_variable_tooltip);

    private final int m_labelResourceId;
    private final int m_tooltip;

    AsxDataField(int labelResourceId, int tooltip) {
        m_labelResourceId = labelResourceId;
        m_tooltip = tooltip;
    }

    public int labelResourceId() {
        return m_labelResourceId;
    }

    public int getTooltip() {
        return m_tooltip;
    }

    public String value(Record record) {
        String value = record.getAsxFields();
        return value != null ? value : "";
    }
}
