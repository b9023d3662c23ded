package featuretips;

import java.util.List;

/**
 * The feature tips ("new in mobile") that the navigation menu offers. Null while no tips were
 * loaded: the menu then still shows its tips row (TwsNavMenu.addTipItem).
 */
public class TipStore {

    public static final TipStore instance = new TipStore();

    private volatile List<String> m_tips;

    public List<String> getTips() {
        return m_tips;
    }
}
