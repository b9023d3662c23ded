/*
 * Catalogs the app's link entries. Each entry pairs a destination group with a link id and, for
 * most, the user access right that governs it. A static block runs once after all constants exist
 * and indexes them two ways: by link id for single lookups, and by destination for grouped lists.
 * Some ids repeat across constants, such as the deposit and withdrawal transfer ids, which appear
 * under both the transfer group and the deposit/withdraw groups. The id index keeps only one
 * constant for each such id, while the group index keeps all of them.
 */
package links;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import links.DepositDestination;

import uar.UserAccessRight;

public enum LinksDescriptor {
    TRADE_REPORTS(DepositDestination.TRANSFERS, "RM_TRADE_CONFIRMATIONS", UserAccessRight.TRADE_CONFIRMATIONS),
    TRANSACTION_HISTORY(DepositDestination.TRANSFERS, "VIEW_TRANS_HISTORY", UserAccessRight.FINANCIAL_HISTORY),
    BILL_PAY(DepositDestination.TRANSFERS, "BILL_PAY", UserAccessRight.FINANCIAL_OUTBOUND),
    TRANSFER_FUNDS_DEPOSIT(DepositDestination.TRANSFERS, "TransferFunds_DEPOSIT", UserAccessRight.FINANCIAL_INBOUND),
    TRANSFER_FUNDS_WITHDRAWAL(DepositDestination.TRANSFERS, "TransferFunds_WITHDRAWAL", UserAccessRight.FINANCIAL_OUTBOUND),
    TRANSFER_POSITIONS(DepositDestination.TRANSFERS, "POSITION_MGMT", UserAccessRight.POSITION_TRANSFERS),
    CRYPTO_TRANSFERS(DepositDestination.TRANSFERS, "TransferFunds_CRYPTO", UserAccessRight.POSITION_TRANSFERS),
    FUNDS_TRANSFER_INTERNAL(DepositDestination.TRANSFERS, "TransferFunds_INTERNAL", UserAccessRight.INTERNAL_FUNDS),
    ACTIVITY_STATEMENTS(DepositDestination.ACCOUNT_SETTINGS, "RM_STATEMENTS", UserAccessRight.ACTIVITY_STATEMENTS),
    TAX_FORMS(DepositDestination.ACCOUNT_SETTINGS, "RM_TAX_FORMS", UserAccessRight.TAX_FORMS),
    PORTFOLIO_ANALYST(DepositDestination.ACCOUNT_SETTINGS, "RM_PORTFOLIO_ANALYST_PDF_REPORTS", UserAccessRight.PORTFOLIOANALYST),
    MESSAGE_CENTER(DepositDestination.ACCOUNT_SETTINGS, "CS_WEB_TICKET", UserAccessRight.MESSAGE_CENTER),
    MARKET_DATA_PERMISSIONS(DepositDestination.ACCOUNT_SETTINGS, "TA_MARKET_DATA", UserAccessRight.DATA_PERM),
    TRADING_PERMISSIONS(DepositDestination.ACCOUNT_SETTINGS, "TA_TRADE_PERM_BETA", UserAccessRight.TRADE_PERM),
    CLOSE_ACCOUNT(DepositDestination.ACCOUNT_SETTINGS, "CLOSE_ACCOUNT", UserAccessRight.CLOSURE),
    IPO_SUBSCRIPTION(DepositDestination.ACCOUNT_SETTINGS, "IpoSubscription", UserAccessRight.TWS),

    // new combined statements and tax entries:
    STATEMENTS_AND_TAX(DepositDestination.REPORTS, "STATEMENTS_AND_TAX"),
    TRANSACTION_HISTORY_NEW(DepositDestination.REPORTS, "VIEW_TRANS_HISTORY", UserAccessRight.FINANCIAL_HISTORY),
    ACTIVITY_STATEMENTS_NEW(DepositDestination.REPORTS, "RM_STATEMENTS", UserAccessRight.ACTIVITY_STATEMENTS),
    TRADE_REPORTS_NEW(DepositDestination.REPORTS, "RM_TRADE_CONFIRMATIONS", UserAccessRight.TRADE_CONFIRMATIONS),
    TAX_FORMS_NEW(DepositDestination.REPORTS, "RM_TAX_FORMS", UserAccessRight.TAX_FORMS),

    // Learn
    GETTING_STARTED_FAQ(DepositDestination.LEARN, "Getting Started FAQ"),
    INTRO_VIDEO(DepositDestination.LEARN, "Android Intro Video"),

    //Deposit & Withdraw
    FUND_DEPOSIT(DepositDestination.DEPOSIT, "TransferFunds_DEPOSIT", UserAccessRight.FINANCIAL_INBOUND),
    FUND_WITHDRAW(DepositDestination.WITHDRAW, "TransferFunds_WITHDRAWAL", UserAccessRight.FINANCIAL_OUTBOUND);

    /**
     * Used by entries that have no access right. The null key makes isUarApplicable false, as for
     * the combined statements entry and both learn entries.
     */
    LinksDescriptor(DepositDestination linkType, String linkId) {
        this(linkType, linkId, null);
    }

    LinksDescriptor(DepositDestination linkType, String linkId, UserAccessRight uarKey) {
        m_linkType = linkType;
        m_linkId = linkId;
        m_uarKey = uarKey;
    }

    private final DepositDestination m_linkType;
    private final String m_linkId;
    private final UserAccessRight m_uarKey;

    /**
     * Returns the constant put last for that id in declaration order, so a repeated id resolves to
     * its later constant: "VIEW_TRANS_HISTORY" gives TRANSACTION_HISTORY_NEW and
     * "TransferFunds_DEPOSIT" gives FUND_DEPOSIT. An unknown id gives null.
     */
    public static LinksDescriptor getByLinkKey(String linkKey) {
        return s_mapByLinkKey.get(linkKey);
    }

    /**
     * Returns the index's own list, in declaration order, so a caller that changes it changes
     * every later lookup. A destination with no constant gives null.
     */
    public static List<LinksDescriptor> getByLinkType(DepositDestination linkType) {
        return s_mapByLinkType.get(linkType);
    }

    public boolean isUarApplicable() {
        return m_uarKey != null;
    }

    public String linkId() {
        return m_linkId;
    }

    public DepositDestination linkType() {
        return m_linkType;
    }

    public UserAccessRight uar() {
        return m_uarKey;
    }

    /**
     * Filled only by the static block below. An enum constructor cannot add to it, because the
     * constants are built before static fields like this are initialized.
     */
    private static final Map<String, LinksDescriptor> s_mapByLinkKey = new HashMap<>();

    private static final Map<DepositDestination, List<LinksDescriptor>> s_mapByLinkType = new HashMap<>();

    static {
        for (LinksDescriptor ld : values()) {
            s_mapByLinkKey.put(ld.m_linkId, ld);
            // computeIfAbsent creates a group's list on its first constant and appends after that,
            // so the learn group ends as [GETTING_STARTED_FAQ, INTRO_VIDEO].
            s_mapByLinkType.computeIfAbsent(ld.m_linkType, k -> new ArrayList<>()).add(ld);
        }
    }
}
