package closeallmodel;

/**
 * What the server says about closing all positions of the selected account: how many positions
 * there are to close. The screen's preview (cost report) button shows only when there is one.
 */
public class CloseAllStatus {
    private final int m_positions;

    public CloseAllStatus(int positions) {
        m_positions = positions;
    }

    public int getPositions() {
        return m_positions;
    }

    public boolean isVisible() {
        return m_positions > 0;
    }
}
