package chooser;

import atws.app.R;

import resources.ResourceStrings;

/**
 * A page of the account screen: its key (the page of account data the server is asked for, see
 * account.AccountDataMessage, and the key the last shown page is saved under) and its title.
 */
public class ChooserHolder {
    public static final ChooserHolder SUMMARY = new ChooserHolder("summary", R.string.ACCOUNT_PAGE_SUMMARY);
    public static final ChooserHolder CASH = new ChooserHolder("cash", R.string.ACCOUNT_PAGE_CASH);

    /** The pages in their tab order. */
    public static final ChooserHolder[] ALL = {SUMMARY, CASH};

    private final String m_key;
    private final int m_nameId;

    private ChooserHolder(String key, int nameId) {
        m_key = key;
        m_nameId = nameId;
    }

    public String getKey() {
        return m_key;
    }

    public String getName() {
        return ResourceStrings.getString(m_nameId);
    }

    @Override
    public String toString() {
        return "ChooserHolder[" + m_key + "]";
    }
}
