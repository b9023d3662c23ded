/*
 * Builds the state of a contract details screen from the launching Intent or Bundle: the request
 * data, its contract, the portfolio mode flag, and the Record. The Record comes either from the
 * request's portfolio record or from the control registry by record key. The constructor fills in
 * missing commission info and chart periods on that record, so the title and summary methods read
 * from it and fall back to the contract. A mutable security-type filter starts as the record's own
 * type, can be replaced through setFilter and is reset by refresh. The chart callback is shared
 * with a subscription through ensureChart, and several accessors return the same fields under
 * other names.
 */
package atws.activity.contractdetails;

import common.StringUtils;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.ContractDetailsOpener;
import app.contract.SecurityType;

import android.content.Intent;
import android.os.Bundle;

import app.attrs.AppContext;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.contractdetails2.ContractDetailsSubscription3;
import atws.shared.util.BaseUIUtil;

import control.Record;
import control.ControlRegistry;

import contractdetails.ContractDetailsData;
import records.RecordCallback;
import control.RecordListener;

import utils.FeaturesHelper;
import utils.NumberUtils;

import columns.ActionBarConfig;
import columns.ColumnIds;

/**
 * Model for the contract details screen.
 * Holds the request data, the contract, the portfolio mode, the resolved {@link Record} and its security type.
 */
public class ContractDetailsModel {
    public final ContractDetailsData m_request;
    public final Contract m_contract;
    public final boolean m_portfolioMode;
    public final Record m_record;
    public RecordCallback m_chartSupplier;
    public SecurityType m_securityFilter;

    /**
     * Column set listing the fields of a contract row, from prices and sizes through position and
     * PnL to the trading permission flags.
     */
    public static final ActionBarConfig DEFAULT_COLUMNS = new ActionBarConfig(
            ColumnIds.SYMBOL, ColumnIds.LAST_PRICE, ColumnIds.BID_PRICE, ColumnIds.ASK_PRICE,
            ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT,
            ColumnIds.HIGH, ColumnIds.LOW, ColumnIds.OPEN, ColumnIds.CLOSE,
            ColumnIds.VOLUME, ColumnIds.AVG_VOLUME, ColumnIds.MARKET_VALUE, ColumnIds.POSITION,
            ColumnIds.AVG_PRICE, ColumnIds.UNREALIZED_PNL, ColumnIds.REALIZED_PNL, ColumnIds.DAILY_PNL,
            ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.EXCHANGE, ColumnIds.CURRENCY, ColumnIds.EXPIRY,
            ColumnIds.STRIKE, ColumnIds.RIGHT, ColumnIds.MULTIPLIER, ColumnIds.IMPLIED_VOL,
            ColumnIds.DELTA, ColumnIds.MARKET_STATUS, ColumnIds.HALTED, ColumnIds.WEEK52_HIGH,
            ColumnIds.WEEK52_LOW, ColumnIds.DIVIDEND_YIELD, ColumnIds.PE_RATIO, ColumnIds.RECURRING_INVESTMENT_ALLOWED,
            ColumnIds.UNDERLYING, ColumnIds.LORRE_VIK_AVAILABLE,
            ColumnIds.VALID, ColumnIds.TRADING_ALLOWED, ColumnIds.CAN_TRADE, ColumnIds.CAN_SELL, ColumnIds.TRADING_PERMISSIONS, ColumnIds.EXPIRED);

    public ContractDetailsModel(Intent intent) {
        // Reads the Intent's extras; the portfolio mode then comes from ContractDetailsOpener.
        this(intent.getExtras());
    }

    public ContractDetailsModel(Bundle bundle) {
        this(bundle, ContractDetailsOpener.isPortfolioMode());
    }

    public ContractDetailsModel(Bundle bundle, boolean portfolioMode) {
        m_request = ContractDetailsData.fromBundle(bundle);
        m_contract = m_request.getContract();
        // In portfolio mode the record travels with the request; otherwise it is looked up in the
        // registry by key. Either way it must be non-null, because the following lines use it at
        // once.
        m_record = portfolioMode
                ? m_request.getPortfolioRecord()
                : ControlRegistry.getInstance().getRecord(m_request.getRecordKey());
        m_portfolioMode = portfolioMode;
        // A record without commission info gets one built from the contract's description,
        // exchange and currency, so getTitle finds the description there.
        if (m_record.getCommissionInfo() == null) {
            m_record.setCommissionInfo(new CommissionInfo(null, m_contract.getDescription(), null, m_contract.getExchange(), m_contract.getCurrency(), null));
        }
        m_securityFilter = SecurityType.fromCode(m_record.getSecType());
        // Chart periods from the bundle replace the record's only when non-empty; a missing or
        // empty entry keeps what the record already has.
        String chartPeriods = bundle.getString("atws.contractdetails.availableChartPeriods");
        if (StringUtils.isNotEmpty(chartPeriods)) {
            m_record.setAvailableChartPeriods(chartPeriods);
        }
    }

    public static AppContext getSettings() {
        return AppContext.instance();
    }

    public static boolean isSupportedPeriod(String secType) {
        // True only when contract details settings are enabled and the security type code matches
        // SUPPORTED.
        return ContractDetailsActivity2.getAppSettings().getContractDetailsSettings().isEnabled() && SecurityType.SUPPORTED.codeMatches(secType);
    }

    public static boolean isSettingsEnabled() {
        return getSettings().isSettingsEnabled();
    }

    public boolean isEditable() {
        // Editable only while app settings are disabled and the current filter, which may differ
        // from the record's own type, supports the record.
        return !isSettingsEnabled() && getFilter().isSupportedFor(getRecord());
    }

    public Contract getContract() {
        return m_contract;
    }

    public ContractDetailsData request() {
        return m_request;
    }

    public ContractDetailsData getRequest() {
        return m_request;
    }

    public String getTitle() {
        CommissionInfo co = m_record.getCommissionInfo();
        // The commission info's description wins. When the info or its description is null, the
        // request contract's description is used.
        String title = co != null ? co.getDescription() : null;
        return title == null ? m_request.getContract().getDescription() : title;
    }

    public CharSequence buildSummary() {
        String code = m_record.getSecType();
        String symbol = BaseUIUtil.formatSymbolForSecType(m_record.getSymbol(), code);
        // An empty formatted symbol falls back to the request contract's symbol, or to an empty
        // string when there is no request or contract.
        if (StringUtils.isEmpty(symbol)) {
            ContractDetailsData request = m_request;
            Contract contract = request != null ? request.getContract() : null;
            symbol = contract != null ? BaseUIUtil.getContractSymbol(contract) : "";
        }
        String title = getTitle();
        String expiry = m_record.getExpiry();
        return Contract.formatSummary(m_record.getUnderlyingSymbol(), code, title, symbol, expiry, m_record.getStrike(), m_record.getRight(), m_record.isActive());
    }

    // Reuses the subscription's callback, or creates one and registers it with the subscription.
    public void ensureChart(ContractDetailsSubscription3 subscription, RecordListener listener) {
        // Once set, the callback is kept, so later calls neither ask the subscription again nor
        // change what it holds.
        if (m_chartSupplier == null) {
            m_chartSupplier = subscription.getPresenter();
        }
        if (m_chartSupplier == null) {
            // This runs only when the subscription has no presenter either. A new callback with
            // the listener is stored here and handed to the subscription, so both use the same
            // object.
            RecordCallback chart = new RecordCallback();
            chart.setListener(listener);
            m_chartSupplier = chart;
            subscription.setPresenter(chart);
        }
    }

    /**
     * The screen follows the record through the subscription: its presenter hands each update of
     * the record to callback and asks for the fields callback names.
     */
    public void subscribe(atws.activity.contractdetails2.ContractDetailsSubscription screenSubscription, subscription.RecordCallback callback) {
        screenSubscription.setPresenter(new RecordCallback(callback::onRecordUpdate, callback.marketDataFields()));
    }

    /** The record may have changed: the security type filter follows its type again. */
    public void refresh() {
        m_securityFilter = SecurityType.fromCode(m_record.getSecType());
    }

    public boolean isFilterActive() {
        // False for a null or unknown filter, true for any known security type.
        return !SecurityType.isUnknownOrNull(getFilter());
    }

    public boolean isActive() {
        return m_record.isActive();
    }

    public boolean isOptionAllowed() {
        return isActive() && FeaturesHelper.instance().isOptionsEnabled();
    }

    public String getPortfolioId() {
        // Portfolio mode uses the portfolio id "0"; outside it, null is returned.
        return m_portfolioMode ? "0" : null;
    }

    public Record getRecord() {
        return m_record;
    }

    /** The request the screen was opened with. */
    public ContractDetailsData details() {
        // Same object as request(), getRequest() and getData().
        return m_request;
    }

    public ContractDetailsData getData() {
        return m_request;
    }

    public Contract contract() {
        return m_contract;
    }

    /** The security type of the record (the contract's own, not the filter's). */
    public SecurityType secType() {
        // Recomputed from the record on each call, so it follows the record even after setFilter
        // has set another type.
        return SecurityType.fromCode(m_record.getSecType());
    }

    public SecurityType getSecType() {
        return secType();
    }

    public String title() {
        return getTitle();
    }

    public boolean isTradingEnabled() {
        return m_record.isTradingAllowed();
    }

    /** Whether the account holds the contract: a position that is there and not zero. */
    public boolean hasPosition() {
        // When parsing yields null the result is false. A parsed -5 gives true and 0 gives false,
        // so short positions count.
        Double position = NumberUtils.parseDoubleOrNull(m_record.getPosition());
        return position != null && position != 0;
    }

    /**
     * The overnight venue: its quotes have no day session, so the price panel shows no market
     * status or day range there and shows the option price and theoretical values instead.
     */
    public static boolean isSpecialExchange(String exchange) {
        return ConidExchange.OVERNIGHT.equals(exchange);
    }

    /** Options and futures options carry greeks. */
    public static boolean hasGreeks(String secType) {
        SecurityType type = SecurityType.fromCode(secType);
        return type == SecurityType.OPTION || type == SecurityType.FOP;
    }

    public Record record() {
        return m_record;
    }

    public SecurityType getFilter() {
        return m_securityFilter;
    }

    public void setFilter(SecurityType securityType) {
        // Stays in force until refresh() resets it to the record's own type.
        m_securityFilter = securityType;
    }

    public void persistRecord() {
        // Saves the record through the request's record store, including any commission info and
        // chart periods the constructor set on it.
        m_request.getRecordStore().saveRecord(m_record);
    }
}
