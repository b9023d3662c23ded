package atws.shared.sydalio;

/**
 * How the web columns of an option chain's panel show: the calls' panel (left) or the puts'
 * panel (right); each panel's cells get the options of their own side.
 */
public class SydaLioOptions {
    private boolean m_leftPanel;

    /** The options of the calls' (left) or puts' (right) panel. */
    public SydaLioOptions forPanel(boolean leftPanel) {
        SydaLioOptions options = new SydaLioOptions();
        options.m_leftPanel = leftPanel;
        return options;
    }

    public boolean isLeftPanel() {
        return m_leftPanel;
    }
}
