package atws.shared.bulletin;

import bulletin.Bulletin;

import java.util.ArrayList;
import java.util.List;

/**
 * The bulletins the user pages through: the list, the one selected and the moves between them.
 */
public class BulletinsMessageHandler {

    public enum Action { NEXT, PREVIOUS }

    /** The screen that shows the selected bulletin. */
    public interface Listener {
        void showBulletin(Bulletin bulletin);
    }

    private final List<Bulletin> m_bulletins = new ArrayList<>();
    private int m_position = -1;
    private Listener m_listener;

    public BulletinsMessageHandler(List<Bulletin> bulletins) {
        if (bulletins != null) {
            m_bulletins.addAll(bulletins);
        }
    }

    /** The screen told when the bulletins change; null: none. */
    public void setListener(Listener listener) {
        m_listener = listener;
    }

    /** The bulletins changed: the same bulletin stays selected (by its order id) when it is still there, and the listener shows it. */
    public void setBulletins(List<Bulletin> bulletins) {
        Bulletin current = getCurrentBulletin();
        m_bulletins.clear();
        if (bulletins != null) {
            m_bulletins.addAll(bulletins);
        }
        m_position = -1;
        Bulletin shown = current != null ? getBulletinByOrderId(current.getOrderId()) : getDefaultBulletin(true);
        if (m_listener != null) {
            m_listener.showBulletin(shown);
        }
    }

    public int getCount() { return m_bulletins.size(); }

    public int getPosition() { return m_position; }

    public boolean hasSelection() { return m_position >= 0 && m_position < m_bulletins.size(); }

    public Bulletin getCurrentBulletin() { return hasSelection() ? m_bulletins.get(m_position) : null; }

    public boolean hasNext() { return m_position + 1 < m_bulletins.size(); }

    public boolean hasPrevious() { return m_position > 0; }

    /** The first bulletin (selecting it when asked), or null when there are none. */
    public Bulletin getDefaultBulletin(boolean select) {
        if (m_bulletins.isEmpty()) {
            return null;
        }
        if (select) {
            m_position = 0;
        }
        return m_bulletins.get(0);
    }

    public Bulletin getBulletinByOrderId(int orderId) {
        for (int i = 0; i < m_bulletins.size(); i++) {
            if (m_bulletins.get(i).getOrderId() == orderId) {
                m_position = i;
                return m_bulletins.get(i);
            }
        }
        return getDefaultBulletin(true);
    }

    /** Selects the given bulletin when it is in the list. */
    public void display(Bulletin bulletin) {
        int index = m_bulletins.indexOf(bulletin);
        if (index >= 0) {
            m_position = index;
        }
    }

    /** Moves to the next or previous bulletin, which the listener shows. */
    public Bulletin navigate(Action action) {
        if (action == Action.NEXT && hasNext()) {
            m_position++;
        } else if (action == Action.PREVIOUS && hasPrevious()) {
            m_position--;
        }
        if (m_listener != null) {
            m_listener.showBulletin(getCurrentBulletin());
        }
        return getCurrentBulletin();
    }
}
