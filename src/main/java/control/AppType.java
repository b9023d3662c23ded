package control;

import java.util.Set;

/**
 * The flavour the app runs as. The regular app is ATWS; IMPACT and its two sub-variants GLOBAL_TRADER
 * and HSBC run the impact UI. The flavour is chosen once at start from the simulation flags
 * (see app.attrs.AppHostImpl.initAppType): HSBC takes precedence over GT, and GT over IMPACT.
 */
public enum AppType {
    ATWS("ATWS"),
    IMPACT("IMPACT"),
    GLOBAL_TRADER("GLOBAL"),
    HSBC("Partner Brokerage");

    /** The flags the flavour is built from. */
    public enum Flags { IMPACT, GT, HSBC }

    private static volatile AppType s_current = ATWS;

    private final String m_serviceName;

    AppType(String serviceName) {
        m_serviceName = serviceName;
    }

    public static void init(Set<Flags> flags) {
        AppType type = ATWS;
        if (flags.contains(Flags.HSBC)) {
            type = HSBC;
        } else if (flags.contains(Flags.GT)) {
            type = GLOBAL_TRADER;
        } else if (flags.contains(Flags.IMPACT)) {
            type = IMPACT;
        }
        s_current = type;
    }

    public static AppType currentApp() {
        return s_current;
    }

    /** True for every flavour that runs the impact UI (IMPACT, GLOBAL_TRADER, HSBC). */
    public static boolean impact() {
        return s_current != ATWS;
    }

    public static boolean globalTrader() {
        return s_current == GLOBAL_TRADER;
    }

    public static boolean hsbc() {
        return s_current == HSBC;
    }

    public static boolean impactNonGlobalTrader() {
        return impact() && !globalTrader();
    }

    /**
     * The totals rows (portfolio.RowTypeFlags) the flavour's own portfolio screens show: the
     * regular app shows the portfolio's value and its P&L.
     */
    public java.util.List<String> portfolioTotalsFlags() {
        return this == ATWS ? java.util.Arrays.asList(portfolio.RowTypeFlags.VALUE, portfolio.RowTypeFlags.PNL) : java.util.Collections.<String>emptyList();
    }

    /** The name external services (telemetry, ...) know this flavour by. */
    public String nameForExternalService(AppServiceType service) {
        return m_serviceName;
    }
}
