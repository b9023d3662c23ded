package ddmodel;

/**
 * The row that tells how the loading of the list goes: its status text, or 0 for none.
 */
public class DdCountItem extends DdListItem {

    private int m_statusResId;

    public DdCountItem(int statusResId) {
        super(TYPE_COUNT);
        m_statusResId = statusResId;
    }

    public int getStatusResId() {
        return m_statusResId;
    }

    public void setStatusResId(int statusResId) {
        m_statusResId = statusResId;
    }
}
