package atws.activity.contractdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.contract.ConidExchange;
import app.navigation.ServiceLocator;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.activity.orders.LorreVikActivity;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.ui.YesNoBand;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;

import common.ILogger;
import common.StringUtils;

import contractdetails.ContractDetailsData;

import control.ControlRegistry;
import control.Record;
import control.RecordWithLegs;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import portfolio.PartitionAllocation;

import ssoserver.SsoServer;

import links.DepositDestination;
import links.LinkEntry;

/**
 * Where the contract details screens go (order entry, positions, trading permissions, the event
 * trader, the full-screen chart ...), with the extras each target reads, and the texts of the
 * event-contract (yes/no) panels.
 */
public final class ActivityNavigator {
    public static final String EXTRA_ORDER_SIDE = "atws.act.contractdetails.orderSide";
    public static final String EXTRA_ORDER_SIZE = "atws.act.contractdetails.orderSize";
    public static final String EXTRA_ORDER_CLOSE = "atws.act.contractdetails.orderClose";
    public static final String EXTRA_ORDER_ORIGIN = "atws.act.contractdetails.orderOrigin";
    public static final String EXTRA_INDEX = "atws.contractdetails.index";
    public static final String EXTRA_PARTITION = "atws.act.contractdetails.partition";
    public static final String EXTRA_CHART_SETTINGS = "atws.act.contractdetails.chartSettings";
    public static final String EXTRA_ACTION = "atws.act.contractdetails.action";
    public static final String EXTRA_EXIT_STRATEGY = "atws.act.contractdetails.exitStrategy";

    private ActivityNavigator() {
    }

    // ---- event contracts: texts and bands

    /**
     * A side of an event contract: "YES AAPL above 200 @ 0.45" (the sell price). Throws
     * NumberFormatException when the price is none or not a number, so that the caller keeps the text
     * it has.
     */
    public static CharSequence formatPrice(String symbol, String strike, String sellPrice, boolean no) {
        double price = parsePrice(sellPrice);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendBold(sb, no ? "NO" : "YES");
        sb.append(' ').append(StringUtils.nullToEmpty(symbol));
        if (StringUtils.isNotEmpty(strike)) {
            sb.append(' ').append(strike);
        }
        sb.append(" @ ").append(formatDecimal(price));
        return sb;
    }

    /** A side of an event contract on its price panel: "Fed cut · YES 0.45". Throws as formatPrice. */
    public static CharSequence formatDetail(String name, String sideText, String price, boolean no) {
        double value = parsePrice(price);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (StringUtils.isNotEmpty(name)) {
            sb.append(name).append(" \u2022 ");
        }
        appendBold(sb, StringUtils.isNotEmpty(sideText) ? sideText : no ? "NO" : "YES");
        sb.append(' ').append(formatDecimal(value));
        return sb;
    }

    /** A side of the quote on the trade details: "BID 300 on ARCA", marked "*" when that exchange traded last. */
    public static CharSequence formatExchangeSize(String lastExchange, String exchange, String size, boolean ask) {
        StringBuilder sb = new StringBuilder(ask ? "ASK " : "BID ");
        sb.append(StringUtils.isNotEmpty(size) ? size : "-");
        if (StringUtils.isNotEmpty(exchange)) {
            sb.append(" on ").append(exchange);
            if (StringUtils.areEqual(exchange, lastExchange)) {
                sb.append('*');
            }
        }
        return sb;
    }

    /** The yes share of the band: yes / (yes + no) of the two sell prices; half and half when they aren't prices. */
    public static void bindYesNo(YesNoBand band, String yes, String no) {
        if (band != null) {
            band.setPercentage(share(yes, no));
        }
    }

    /** As bindYesNo, for the yield band of the price panel. */
    public static void bindYield(YesNoBand band, String yes, String no) {
        bindYesNo(band, yes, no);
    }

    /** The bid share of the quote's sizes. */
    public static void updateSizeBand(YesNoBand band, String bidSize, String askSize) {
        bindYesNo(band, bidSize, askSize);
    }

    /** The percentage of a in a + b; 50 when either is not a number or both are zero. */
    public static float share(String a, String b) {
        try {
            double x = parsePrice(a);
            double y = parsePrice(b);
            return x + y > 0 ? (float) (100 * x / (x + y)) : 50f;
        } catch (NumberFormatException e) {
            return 50f;
        }
    }

    private static double parsePrice(String text) {
        if (text == null) {
            throw new NumberFormatException("no price");
        }
        return Double.parseDouble(text.replace(",", "").trim());
    }

    private static String formatDecimal(double value) {
        return String.format(Locale.US, value == Math.rint(value) ? "%.0f" : "%.2f", value);
    }

    private static void appendBold(SpannableStringBuilder sb, String text) {
        int start = sb.length();
        sb.append(text);
        sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // ---- web sections

    /** The mode a web section opens in: the compact one (1) while the price panel takes the screen's top, else the section's own. */
    public static Integer webAppMode(ILogger logger, Record record, Integer baseMode, boolean mktDataEnabled) {
        Integer mode = mktDataEnabled && record != null ? Integer.valueOf(1) : baseMode;
        if (logger != null) {
            logger.log(".webAppMode record=" + (record != null ? record.getConidEx() : null) + " mktData=" + mktDataEnabled + " -> " + mode, true);
        }
        return mode;
    }

    /** A web section's height: a third less while the market data of the record is shown above it. */
    public static int resolveHeight(ILogger logger, Record record, int baseHeight, boolean mktDataEnabled) {
        int height = mktDataEnabled && record != null && baseHeight > 0 ? baseHeight * 2 / 3 : baseHeight;
        if (logger != null) {
            logger.log(".resolveHeight base=" + baseHeight + " mktData=" + mktDataEnabled + " -> " + height, true);
        }
        return height;
    }

    // ---- screens

    /** Puts the contract and the index of the screen it comes from (its subscription key). */
    public static void putContractExtras(Intent intent, ContractDetailsHost host, ContractDetailsData data) {
        intent.putExtra(ContractDetailsData.EXTRA, data);
        if (host != null && host.getSubscriptionStatus() != null) {
            intent.putExtra(EXTRA_INDEX, host.getSubscriptionStatus().getId());
        }
    }

    private static Intent contractDetailsIntent(Context context, ContractDetailsData data) {
        Intent intent = new Intent(context, ServiceLocator.getPageIntentFactory().getContractDetailsActivity());
        intent.putExtra(ContractDetailsData.EXTRA, data);
        return intent;
    }

    /** Opens the contract details of a conid (the record the session has of it); isClose opens them to close the position. */
    public static void openContractDetails(Activity activity, int conid, boolean isClose) {
        Record record = ControlRegistry.getInstance().getRecord(new ConidExchange(conid));
        Intent intent = contractDetailsIntent(activity, ContractDetailsData.fromRecord(record));
        intent.putExtra(EXTRA_ORDER_CLOSE, isClose);
        activity.startActivity(intent);
    }

    /** Opens the contract details of data from a row of a list (holder). */
    public static void openContractDetails(ContractDetailsHost host, RecordWithLegs holder, ContractDetailsData data, boolean isClose) {
        Intent intent = contractDetailsIntent(host.getContext(), data);
        intent.putExtra(EXTRA_ORDER_CLOSE, isClose);
        host.startActivity(intent);
    }

    /** The order screen for a new order of data's contract on a side. */
    public static Intent orderIntent(Context context, ContractDetailsData data, char side, boolean isClose, PartitionAllocation partition) {
        Intent intent = BaseOrderEditFragment.buildOrderIntent(context, Boolean.TRUE, null, data, side, null, null, null);
        intent.putExtra(EXTRA_ORDER_CLOSE, isClose);
        if (partition != null) {
            intent.putExtra(EXTRA_PARTITION, partition.partitionId());
        }
        return intent;
    }

    /** Opens the order screen from a row of a list. */
    public static void openOrder(ContractDetailsHost host, RecordWithLegs holder, PartitionAllocation partition, ContractDetailsData data,
                                 char side, boolean isClose) {
        host.startActivity(orderIntent(host.getContext(), data, side, isClose, partition));
    }

    /** Opens the order screen of the contract details screen; chartSettings opens it at the chart's price selection. */
    public static void openOrderEntry(Activity activity, Record record, PartitionAllocation partition, ContractDetailsData data, char side,
                                      boolean chartSettings) {
        Intent intent = orderIntent(activity, data != null ? data : ContractDetailsData.fromRecord(record), side, false, partition);
        intent.putExtra(EXTRA_CHART_SETTINGS, chartSettings);
        activity.startActivityForResult(intent, RequestCodes.ORDER_SUBMIT);
    }

    /** As openOrderEntry, from a section fragment. */
    public static void startOrderEntry(Fragment fragment, Record record, PartitionAllocation partition, ContractDetailsData data, char side,
                                       boolean fromDetails) {
        fragment.startActivity(orderIntent(fragment.requireContext(), data != null ? data : ContractDetailsData.fromRecord(record), side, false,
                partition));
    }

    /** Opens the order screen to close the position of the record. */
    public static void closePosition(Fragment fragment, Record record, PartitionAllocation partition, ContractDetailsData data, char side,
                                     boolean fromDetails) {
        fragment.startActivity(orderIntent(fragment.requireContext(), data != null ? data : ContractDetailsData.fromRecord(record), side, true,
                partition));
    }

    /** Opens the order screen of an event contract (buying its yes or no side). */
    public static void startEventTrading(Fragment fragment, Record record, ContractDetailsData data, boolean fromDetails) {
        fragment.startActivity(orderIntent(fragment.requireContext(), data, 'B', false, null));
    }

    /** The event trader (a web page) of a conid; isClose opens it to close. */
    public static void openTrader(BaseActivity activity, int conid, boolean isClose) {
        Intent intent = ServiceLocator.getComboIntentFactory().createComboIntentWithForecast(activity, null, Integer.toString(conid), null);
        intent.putExtra(EXTRA_ORDER_CLOSE, isClose);
        activity.startActivity(intent);
    }

    /** The exit-strategy screen of an order of the record (its profit taker and stop loss). */
    public static void startLorreVik(Fragment fragment, Record record, ContractDetailsData data, Object exitStrategyInfo) {
        Intent intent = LorreVikActivity.createIntent(fragment.requireContext(), 'B');
        intent.putExtra(ContractDetailsData.EXTRA, data != null ? data : ContractDetailsData.fromRecord(record));
        if (exitStrategyInfo instanceof Parcelable) {
            intent.putExtra(EXTRA_EXIT_STRATEGY, (Parcelable) exitStrategyInfo);
        }
        fragment.startActivityForResult(intent, RequestCodes.EXIT_STRATEGY);
    }

    /** Tells the user that orders of the contract can't be placed here. */
    public static void showOrderUnavailable(Activity activity, int conid, boolean fromDetails) {
        Toast.makeText(activity, R.string.WARN_ORDER_NOT_AVAILABLE_FOR_CONTRACT, Toast.LENGTH_LONG).show();
    }

    /**
     * The order screen that closes the position of the record; roll marks it as the first order of a
     * roll (closing the position to open it again in a later expiry).
     */
    public static void openPositionAction(Activity activity, Record record, boolean roll) {
        activity.startActivity(positionIntent(activity, ContractDetailsData.fromRecord(record), roll));
    }

    /** As openPositionAction, for a section fragment. */
    public static void openPositionDetails(Fragment fragment, ContractDetailsModel model, boolean roll, ILogger logger) {
        ContractDetailsData data = model.getRequest();
        if (logger != null) {
            logger.log(".openPositionDetails roll=" + roll + " " + data, true);
        }
        fragment.startActivity(positionIntent(fragment.requireContext(), data, roll));
    }

    private static Intent positionIntent(Context context, ContractDetailsData data, boolean roll) {
        Intent intent = orderIntent(context, data, 'S', true, null);
        if (roll) {
            intent.putExtra(EXTRA_ORDER_ORIGIN, "roll");
        }
        return intent;
    }

    /** Exercises the option of the contract details (the session's exercise of its record). */
    public static void exercise(Fragment fragment, ContractDetailsModel model, boolean fromDetails, ILogger logger) {
        if (logger != null) {
            logger.log(".exercise " + model.getRecord().getConidEx(), true);
        }
        ServiceLocator.engine().exerciseOption(fragment.requireActivity(), model.getRecord().exerciseInfo());
    }

    /** An action screen (activityClass) of the record, told which action (a side or a sub-action). */
    public static void openActivity(Activity activity, Record record, ContractDetailsData data, Class activityClass, String action) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(ContractDetailsData.EXTRA, data != null ? data : ContractDetailsData.fromRecord(record));
        intent.putExtra(EXTRA_ACTION, action);
        activity.startActivity(intent);
    }

    /** The order screen on a side named by sideSubAction ("B..." buys, "S..." sells). */
    public static void openSideAction(Activity activity, Record record, ContractDetailsData data, String sideSubAction) {
        char side = StringUtils.isNotEmpty(sideSubAction) && Character.toUpperCase(sideSubAction.charAt(0)) == 'S' ? 'S' : 'B';
        Intent intent = orderIntent(activity, data != null ? data : ContractDetailsData.fromRecord(record), side, false, null);
        intent.putExtra(EXTRA_ORDER_ORIGIN, sideSubAction);
        activity.startActivity(intent);
    }

    /** The account's trading permissions (a page of the portal) for the contract's type; simplified opens the simplified account upgrade. */
    public static void openTradingPermissions(Activity activity, int conid, boolean simplified) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("conid", Integer.toString(conid));
        openTradingPermissions(activity, params, simplified);
    }

    static void openTradingPermissions(Activity activity, Map<String, String> params, boolean simplified) {
        SsoServer page = new SsoServer(simplified ? "simplified_account" : "trading_permissions", "AM.LOGIN", true, params);
        activity.startActivity(ServiceLocator.getWebAppIntentFactory().createSsoWebAppIntent(activity, page));
    }

    /** The event contracts' learn-more page (the link the server gave for it). */
    public static void openLearnMore() {
        Activity activity = ServiceLocator.getTopActivity();
        LinkEntry link = control.ServiceLocator.linkManager().getCachedLink(DepositDestination.EVENT_CONTRACT_FAQ);
        if (activity != null && link != null && link.url() != null) {
            BaseUIUtil.openUrl(activity, link.url());
        }
    }
}
