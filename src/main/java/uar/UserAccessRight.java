package uar;

/**
 * The user's access rights that links stand for (links.LinksDescriptor ties each link id to its right): a user
 * has a right when the server gives the user a link of that right (access.AccessRightHelper).
 */
public enum UserAccessRight {
    ACTIVITY_STATEMENTS,
    CLOSURE,
    DATA_PERM,
    FINANCIAL_HISTORY,
    FINANCIAL_INBOUND,
    FINANCIAL_OUTBOUND,
    INTERNAL_FUNDS,
    MESSAGE_CENTER,
    PORTFOLIOANALYST,
    POSITION_TRANSFERS,
    TAX_BASIS_DECLARATION,
    TAX_FORMS,
    TRADE_CONFIRMATIONS,
    TRADE_PERM,
    TWS
}
