package fyiconfig;

import java.util.LinkedHashMap;
import java.util.Map;

import feature.fyi.lib.model.FyiItem;

/**
 * The user's setting of one kind of notification (FYI), known by its type code ("TP": trade push,
 * the notice of a filled order): whether the service offers it now (available), whether the user
 * may change it (enabled), whether it is on, and the values of its settings (bounds, by FyiType).
 */
public class Confirmation {
    private final FyiItem m_type;
    private final boolean m_available;
    private final boolean m_enabled;
    private volatile boolean m_on;
    private final Map<FyiType, FyiBounds> m_bounds = new LinkedHashMap<>();

    public Confirmation(String type, boolean enabled, boolean on) {
        m_type = new FyiItem(type, null, null, null);
        m_available = true;
        m_enabled = enabled;
        m_on = on;
    }

    /** A kind the service offers (available) or not; the user may change it, and it starts off. */
    public Confirmation(FyiItem type, boolean available) {
        m_type = type;
        m_available = available;
        m_enabled = true;
    }

    /** The kind: its code, name and description. */
    public FyiItem getType() {
        return m_type;
    }

    /** The type code. */
    public String getKey() {
        return m_type.getCode();
    }

    /** The kind's name as the settings show it; null when the service gave none. */
    public String getName() {
        return m_type.getName();
    }

    public boolean isAvailable() {
        return m_available;
    }

    /** The user may switch this kind on and off. */
    public boolean isEnabled() {
        return m_enabled;
    }

    public boolean isOn() {
        return m_on;
    }

    public void setOn(boolean on) {
        m_on = on;
    }

    /** The user gets notifications of this kind. */
    public boolean isSubscribed() {
        return m_on;
    }

    /** The values of its settings, by setting; the map is the configuration's own. */
    public Map<FyiType, FyiBounds> getBounds() {
        return m_bounds;
    }

    @Override
    public String toString() {
        return "Confirmation[type=" + getKey() + ", available=" + m_available + ", enabled=" + m_enabled + ", on=" + m_on + ", bounds=" + m_bounds + "]";
    }
}
