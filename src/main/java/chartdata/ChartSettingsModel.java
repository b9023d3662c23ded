package chartdata;

/**
 * The chart's settings that the user edits, one settings row each.
 */
public final class ChartSettingsModel {
    private ChartSettingsModel() {
    }

    /** A whole number of a range (a period length, a line's width ...) and its value as text. */
    public static class IntegerSetting {
        private final int m_minValue;
        private final int m_maxValue;
        private String m_value;

        public IntegerSetting(int minValue, int maxValue, String value) {
            m_minValue = minValue;
            m_maxValue = maxValue;
            m_value = value;
        }

        public int getMinValue() {
            return m_minValue;
        }

        public int getMaxValue() {
            return m_maxValue;
        }

        public String getValue() {
            return m_value;
        }

        public void setValue(String value) {
            m_value = value;
        }
    }
}
