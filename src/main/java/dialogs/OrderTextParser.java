package dialogs;

/**
 * Reads one line (symbol) of an order message. A line may carry its label and a secondary label
 * on two lines ("label\nsecondary label"); a line that starts with TRANSMIT_MARK must be seen by
 * the user before the order is transmitted (the mark is not shown).
 */
public final class OrderTextParser {
    public static final String TRANSMIT_MARK = "*";

    private OrderTextParser() {
    }

    /** The line's label and secondary label, or null when the line has no second line. */
    public static ParsedOrderText parse(String text) {
        if (text == null) {
            return null;
        }
        String line = stripTransmitMark(text);
        int split = line.indexOf('\n');
        if (split < 0) {
            return null;
        }
        return new ParsedOrderText(line.substring(0, split).trim(), line.substring(split + 1).trim());
    }

    public static boolean hasTransmitMark(String text) {
        return text != null && text.startsWith(TRANSMIT_MARK);
    }

    public static String stripTransmitMark(String text) {
        return hasTransmitMark(text) ? text.substring(TRANSMIT_MARK.length()) : text;
    }

    public static final class ParsedOrderText {
        private final String m_label;
        private final String m_secondaryLabel;

        public ParsedOrderText(String label, String secondaryLabel) {
            m_label = label;
            m_secondaryLabel = secondaryLabel;
        }

        public String getLabel() {
            return m_label;
        }

        public String getSecondaryLabel() {
            return m_secondaryLabel;
        }
    }
}
