package atws.shared.transactionhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.liveorders.TransactionHistoryActivity;
import atws.impact.transactionhistory.ImpactTransactionHistoryActivity;
import contractdetails.ContractDetailsData;
import control.AppType;

/** Builds the intent that opens the transaction history at a tab, in a mode, with its options. */
public class TransactionHistoryIntentBuilder {

    public static final String PREFIX = "atws.activity.transactionhistory.";
    public static final String DESTINATION_TAB = PREFIX + "destination.tab";

    private final Bundle m_extras = new Bundle();

    public TransactionHistoryIntentBuilder(TransactionHistoryPageType pageType) {
        if (pageType != null) {
            m_extras.putString(DESTINATION_TAB, pageType.codeName());
        }
    }

    public TransactionHistoryIntentBuilder setMode(TransactionHistoryMode mode) {
        m_extras.putString(TransactionHistoryMode.EXTRA, mode.name());
        return this;
    }

    public TransactionHistoryIntentBuilder mode(TransactionHistoryMode mode) {
        return setMode(mode);
    }

    public TransactionHistoryIntentBuilder withMode(TransactionHistoryMode mode) {
        return setMode(mode);
    }

    private TransactionHistoryIntentBuilder flag(String name, boolean value) {
        m_extras.putBoolean(PREFIX + name, value);
        return this;
    }

    public TransactionHistoryIntentBuilder setShowFilters(boolean show) { return flag("show_filters", show); }

    public TransactionHistoryIntentBuilder filterEnabled(boolean enabled) { return flag("show_filters", enabled); }

    public TransactionHistoryIntentBuilder setShowSearch(boolean show) { return flag("show_search", show); }

    public TransactionHistoryIntentBuilder setStandalone(boolean standalone) { return flag("standalone", standalone); }

    public TransactionHistoryIntentBuilder embedded(boolean embedded) { return flag("standalone", !embedded); }

    public TransactionHistoryIntentBuilder setOpenedFromLaunchpad(boolean fromLaunchpad) { return flag("from_launchpad", fromLaunchpad); }

    public TransactionHistoryIntentBuilder withRemoteLoad(boolean remoteLoad) { return flag("remote_load", remoteLoad); }

    public TransactionHistoryIntentBuilder withTabs(boolean tabs) { return flag("tabs", tabs); }

    public TransactionHistoryIntentBuilder includeOpen(boolean include) { return flag("include_open", include); }

    public TransactionHistoryIntentBuilder includeClosed(boolean include) { return flag("include_closed", include); }

    public TransactionHistoryIntentBuilder conidEx(String conidEx) {
        return conidExchange(conidEx);
    }

    /** The contract whose trades the pages show (they read it as the contract details data). */
    public TransactionHistoryIntentBuilder contract(ContractDetailsData data) {
        m_extras.putParcelable(ContractDetailsData.EXTRA, data);
        return this;
    }

    /** The contract details (contract's other name). */
    public TransactionHistoryIntentBuilder contractDetails(ContractDetailsData data) {
        return contract(data);
    }

    /** The contract the pages narrow to, as they read it ("atws.activity.conidExchange"). */
    public TransactionHistoryIntentBuilder conidExchange(String conidExchange) {
        m_extras.putString("atws.activity.conidExchange", conidExchange);
        return this;
    }

    public TransactionHistoryIntentBuilder symbol(String symbol) {
        m_extras.putString("atws.activity.symbol", symbol);
        return this;
    }

    public TransactionHistoryIntentBuilder underlyingSecType(String secType) {
        m_extras.putString("atws.activity.underlying.secType", secType);
        return this;
    }

    /** The order whose trades the trades page lists (with the contract: the unlimited trades page narrows to it). */
    public TransactionHistoryIntentBuilder orderId(long orderId) {
        m_extras.putLong("atws.act.order.orderId", orderId);
        return this;
    }

    public TransactionHistoryIntentBuilder showHeader(boolean show) { return flag("show_header", show); }

    public TransactionHistoryIntentBuilder fromOrderEntry(boolean fromOrderEntry) { return flag("from_order_entry", fromOrderEntry); }

    public TransactionHistoryIntentBuilder filterByOrder(boolean filter) { return flag("filter_by_order", filter); }

    public TransactionHistoryIntentBuilder title(String title) {
        m_extras.putString(PREFIX + "title", title);
        return this;
    }

    public Intent build(Context context) {
        Intent intent = new Intent(context, AppType.impact() ? ImpactTransactionHistoryActivity.class : TransactionHistoryActivity.class);
        intent.putExtras(m_extras);
        return intent;
    }
}
