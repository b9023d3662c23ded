package links;

/**
 * The kinds of links the server keeps for the app (link types): each asks for one group of links by its key.
 */
public enum DepositDestination {
    ALL("all"),
    ACCOUNT("account"),
    ACCOUNT_NEW("account_new"),
    ACCOUNT_PARTITION("account_partition"),
    ACCOUNT_SETTINGS("account_settings"),
    ALGO_INFO("algo_info"),
    COMPANY_LOGOS("company_logos"),
    COST_REPORT_LINKS("cost_report_links"),
    COST_REPORT_LIST("cost_report_list"),
    DEPOSIT("deposit"),
    EVENT_CONTRACT_FAQ("event_contract_faq"),
    EVENT_CONTRACT_VIDEO("event_contract_video"),
    FX_CONVERSION("fx_conversion"),
    GET_COST_REPORT("get_cost_report"),
    GET_COST_REPORT_PREVIEW("get_cost_report_preview"),
    HELP("help"),
    IBOT_HELP_LINK("ibot_help_link"),
    INVESTORS_MARKETPLACE("investors_marketplace"),
    LEARN("learn"),
    OVERNIGHT_LEARN_MORE("overnight_learn_more"),
    POST_COST_REPORT("post_cost_report"),
    POST_COST_REPORT_PREVIEW("post_cost_report_preview"),
    REPORTS("reports"),
    RESEARCH("research"),
    SG("sg"),
    TRADE("trade"),
    TRANSFERS("transfers"),
    WITHDRAW("withdraw"),
    WITHDRAWAL("withdrawal");

    /** The access rights of the whole menu are the links of all types. */
    public static final DepositDestination INSTANCE = ALL;

    private final String m_key;

    DepositDestination(String key) {
        m_key = key;
    }

    public String getKey() {
        return m_key;
    }

    public String key() {
        return m_key;
    }

    public String linkType() {
        return m_key;
    }

    /** The type with this key, or null. */
    public static DepositDestination byKey(String key) {
        for (DepositDestination d : values()) {
            if (d.m_key.equals(key)) {
                return d;
            }
        }
        return null;
    }
}
