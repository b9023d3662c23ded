package spreadlist;

import common.StringUtils;

import futures.SpreadContract;

/**
 * How the future spread list shows its rows: which spread is the selected one (the one whose
 * sheet was opened last), marked and scrolled to; none by default.
 */
public class DisplayParams {
    private final String m_selectedConid;

    public DisplayParams() {
        this(null);
    }

    public DisplayParams(String selectedConid) {
        m_selectedConid = selectedConid;
    }

    public boolean isSelected(SpreadContract spread) {
        return StringUtils.isNotEmpty(m_selectedConid) && m_selectedConid.equals(spread.getConid());
    }
}
