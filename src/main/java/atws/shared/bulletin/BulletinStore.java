package atws.shared.bulletin;

import java.util.ArrayList;
import java.util.List;

import bulletin.Bulletin;

/**
 * The session's bulletins: the screens page through them with a message handler each, and the
 * handlers follow the store when the bulletins change.
 */
public class BulletinStore {
    private final List<Bulletin> m_bulletins = new ArrayList<>();
    private final List<BulletinsMessageHandler> m_handlers = new ArrayList<>();

    /** A handler over the bulletins now kept; it follows later changes. */
    public synchronized BulletinsMessageHandler createMessageHandler() {
        BulletinsMessageHandler handler = new BulletinsMessageHandler(m_bulletins);
        m_handlers.add(handler);
        return handler;
    }

    /** The bulletins the server now has for the user. */
    public synchronized void setBulletins(List<Bulletin> bulletins) {
        m_bulletins.clear();
        if (bulletins != null) {
            m_bulletins.addAll(bulletins);
        }
        for (BulletinsMessageHandler handler : m_handlers) {
            handler.setBulletins(m_bulletins);
        }
    }

    public synchronized List<Bulletin> getBulletins() {
        return new ArrayList<>(m_bulletins);
    }
}
