package ddmodel;

/**
 * The action row of the list: it offers to accept the transfers, or to cancel them once they are
 * accepted.
 */
public class DdActionItem extends DdListItem {

    private boolean m_accepted;

    public DdActionItem(boolean accepted) {
        super(TYPE_ACTION);
        m_accepted = accepted;
    }

    public boolean isAccepted() {
        return m_accepted;
    }

    public void setAccepted(boolean accepted) {
        m_accepted = accepted;
    }
}
