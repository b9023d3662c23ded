package atws.shared.persistent;

import atws.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import resources.ResourceStrings;

/**
 * The sections of the legacy contract details screen: each has the id it is kept and subscribed
 * under and its title. The user's choice (which sections show, in which order) is a map of
 * section to shown (PersistentState.getSectionStates); without one, every section the editor
 * offers shows, in this order. A web-app section's id is idFor(its web app's name). DEFAULT and
 * CONTRACT_RECORD are the screen's own subscriptions, not sections the user picks.
 */
public enum SectionDescriptor {
    CONTRACT_SUMMARY("contract_summary", R.string.CD2_SECTION_CONTRACT_SUMMARY),
    QUOTE_DETAILS("quote_details", R.string.CD2_SECTION_QUOTE_DETAILS),
    TRADE_ACTIONS("trade_actions", R.string.CD2_SECTION_TRADE_ACTIONS),
    RELATED_POSITIONS("related_positions", R.string.CD4_SECTION_RELATED),
    ORDERS("orders", R.string.CD4_SECTION_ORDERS),
    TRADES("trades", R.string.CD2_SECTION_TRADES),
    MARKET_FLAGS("market_flags", R.string.CD2_SECTION_MARKET_FLAGS),
    MARGIN_SECTION("margin", R.string.CD4_SECTION_MARGIN),
    KEY_STATISTICS("key_statistics", R.string.CD4_SECTION_KEY_STATS),
    STOCK_INFO("stock_info", R.string.CD2_SECTION_STOCK_INFO),
    DIVIDENDS("dividends", R.string.CD2_SECTION_DIVIDENDS),
    OPTION_SECTIONS("option_sections", R.string.CD4_SECTION_OPTIONS),
    EMBEDDED_WEB("embedded_web", R.string.CD2_SECTION_EMBEDDED_WEB),
    RESEARCH("research", R.string.RESEARCH),
    HOT_NEWS(idFor("lasthot"), R.string.CD2_SECTION_HOT_NEWS),
    NEWS(idFor("news"), R.string.CD4_SECTION_NEWS),
    CALENDAR(idFor("calendar"), R.string.CD4_SECTION_CALENDAR),
    ESG(idFor("esg"), R.string.CD2_SECTION_ESG),
    ASX_DATA("asx_data", R.string.ASX_DATA_SECTION),
    FIN_LENS("fin_lens", R.string.CD2_SECTION_FIN_LENS),
    DEFAULT("default", 0),
    CONTRACT_RECORD("contract_record", 0);

    /** The margin section's subscription (the section with the contract's margin fields). */
    public static final SectionDescriptor CONTRACT_SECTION = MARGIN_SECTION;

    private final String m_id;
    private final int m_titleResId;

    SectionDescriptor(String id, int titleResId) {
        m_id = id;
        m_titleResId = titleResId;
    }

    /** The id of the section of a web app (e.g. "lasthot", "news"). */
    public static String idFor(String webAppName) {
        return "web." + webAppName;
    }

    /** The section with the id; null for an id no section has. */
    public static SectionDescriptor forId(String id) {
        for (SectionDescriptor d : values()) {
            if (d.m_id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Every section the user can pick, shown, in the screen's order. */
    public static Map<SectionDescriptor, Boolean> getDefaults() {
        Map<SectionDescriptor, Boolean> map = new LinkedHashMap<>();
        for (SectionDescriptor d : values()) {
            if (d.isAvailable()) {
                map.put(d, Boolean.TRUE);
            }
        }
        return map;
    }

    public static Map<SectionDescriptor, Boolean> defaultVisibility() {
        return getDefaults();
    }

    public String id() {
        return m_id;
    }

    public String getId() {
        return m_id;
    }

    public String getKey() {
        return m_id;
    }

    public String getSectionKey() {
        return m_id;
    }

    /** A web-app section's web app: its code name (the id less "web."); null for the other sections. */
    public String getWebAppName() {
        return m_id.startsWith("web.") ? m_id.substring(4) : null;
    }

    /** The page a section shows: a web-app section's is its web app's page. */
    public String getPageName() {
        String webAppName = getWebAppName();
        return webAppName != null ? webAppName : m_id;
    }

    public int getTitleResId() {
        return m_titleResId;
    }

    public String title() {
        return m_titleResId != 0 ? ResourceStrings.getString(m_titleResId) : m_id;
    }

    public String getTitle() {
        return title();
    }

    public String getDisplayName() {
        return title();
    }

    /** A section the user picks in the section editor (the screen's own subscriptions aren't). */
    public boolean isAvailable() {
        return m_titleResId != 0;
    }

    /** The user may hide or show it. */
    public boolean isEditable() {
        return isAvailable();
    }

    /** The id, as the kept section states write it. */
    @Override
    public String toString() {
        return m_id;
    }
}
