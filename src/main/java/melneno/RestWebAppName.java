package melneno;

/**
 * The REST web apps that the server describes (webapps descriptors): each has a code name, under which the server
 * gives its URL and settings, and under which the app keeps its storage ("restWebApp_" + code name).
 */
public enum RestWebAppName {
    ADS_MANAGER("ads_manager"),
    BALANCES("balances"),
    CALENDAR("calendar"),
    CES_and_RATING2("ces_rating2"),
    DISCOVER("discover"),
    ESG("esg"),
    EXPLORE2("explore2"),
    FAQ("faq"),
    FIN_LENS("fin_lens"),
    FORECAST_MARKETS_2("forecast_markets2"),
    FUNDAMENTALS("fundamentals"),
    HOT_NEWS("lasthot"),
    IMP_LENS("imp_lens"),
    LEGAL("legal"),
    INVESTMENT_THEMES("investment_themes"),
    MARKETS("markets"),
    NEWS("news"),
    NEWS4_LIST("news4_list"),
    OMNIVEST("omnivest"),
    OPTION_ANALYSIS("opt_analysis"),
    OPTION_EXERCISE("option_exercise"),
    OPTIONS_WIZARD("options_wizard"),
    PERFORMANCE_DETAILS("performance_details"),
    PHYSICAL_DELIVERY("physical_delivery"),
    POST_TRADE("post_trade"),
    TAX_OPTIMIZER("tax_optimizer"),
    TRADING_VIEW("trading_view"),
    TRADING_VIEW2("trading_view2");

    private final String m_codeName;

    RestWebAppName(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }

    /** The web app with this code name, or null. */
    public static RestWebAppName byCodeName(String codeName) {
        for (RestWebAppName name : values()) {
            if (name.m_codeName.equals(codeName)) {
                return name;
            }
        }
        return null;
    }
}
