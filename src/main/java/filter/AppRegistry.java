package filter;

import app.contract.SecurityType;

import atws.shared.persistent.PersistentState;

import java.util.List;

/** The contract search's type filter: the security types it offers, and the user's storage that keeps which of them are searched. */
public class AppRegistry {
    private final List<SecurityType> m_types;
    private final PersistentState m_storage;

    public AppRegistry(List<SecurityType> types, PersistentState storage) {
        m_types = types;
        m_storage = storage;
    }

    public List<SecurityType> getTypes() {
        return m_types;
    }

    public boolean isEnabled(SecurityType type) {
        return m_storage != null && SecurityType.parseTypes(m_storage.getSessionToken()).contains(type);
    }

    public void setEnabled(SecurityType type, boolean enabled) {
        if (m_storage != null) {
            m_storage.setSearchFilterEnabled(type, enabled);
        }
    }
}
