package atws.shared.ui.table;

/**
 * The view-side record of a table row: its state (expanded, as its row was last set) and its
 * clearing information (shown when the position is cleared through another firm; nothing tells
 * that yet, so it stays hidden).
 */
public class TableRowRecord {
    public static class State {
        private boolean m_expanded;

        public boolean isExpanded() {
            return m_expanded;
        }

        public void setExpanded(boolean expanded) {
            m_expanded = expanded;
        }
    }

    public static class ClearingInfo {
        private boolean m_visible;

        public boolean isVisible() {
            return m_visible;
        }
    }

    private final State m_state = new State();
    private final ClearingInfo m_clearingInfo = new ClearingInfo();

    public State getState() {
        return m_state;
    }

    public ClearingInfo getClearingInfo() {
        return m_clearingInfo;
    }
}
