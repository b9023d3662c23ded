package utils;

import java.util.List;

import org.json.JSONObject;

/**
 * One choice of a preset field (a value of a preset's dependency, see PriceCapGetPresetResponse):
 * the label a picker shows and the value the order sends.
 */
public class ValueFormatter {
    private final String m_value;
    private final String m_label;

    /** From the server's JSON of the choice: its "value", and its "label" (the value when it has none). */
    public ValueFormatter(JSONObject json) {
        m_value = json.optString("value", null);
        m_label = json.optString("label", m_value);
    }

    public String getLabel() {
        return m_label;
    }

    public String getValue() {
        return m_value;
    }

    /** The value of the choice that shows the label; the label itself when no choice shows it. */
    public static String format(String label, List<ValueFormatter> choices) {
        if (choices != null) {
            for (ValueFormatter choice : choices) {
                if (choice.m_label != null && choice.m_label.equals(label)) {
                    return choice.m_value;
                }
            }
        }
        return label;
    }
}
