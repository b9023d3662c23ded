package atws.shared.util;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import app.contract.Contract;
import contractdetails.ContractDetailsData;

/**
 * The contract details screen's helpers: the list of contracts a screen was opened with (kept
 * under the request code its intent carries as "atws.intent.counter", so that the next screen can
 * go on stepping through it), the contract's title and texts.
 */
public class ContractUiUtils {
    private static final SparseArray<ContractDetailsData[]> s_details = new SparseArray<>();

    private ContractUiUtils() {
    }

    /** The contracts kept under the request code, or null. */
    public static ContractDetailsData[] getDetails(int requestCode) {
        synchronized (s_details) {
            return s_details.get(requestCode);
        }
    }

    public static void putDetails(int requestCode, ContractDetailsData[] details) {
        synchronized (s_details) {
            s_details.put(requestCode, details);
        }
    }

    /** The trading banner applies to a record that can be traded and has not expired. */
    public static boolean isTradingBannerApplicable(control.Record record) {
        return record != null && record.canTrade() && !record.isExpired();
    }

    /** The label of the contract's trading mode (the server's name of it); null when it has none. */
    public static String tradingModeLabel(String tradingMode) {
        return tradingMode == null || tradingMode.trim().isEmpty() ? null : tradingMode.trim();
    }

    /** What the trading mode asks of the user: to read the contract's disclaimer when it has one (showAD). */
    public static String tradingModeDescription(String tradingMode, boolean showAD) {
        return tradingModeLabel(tradingMode) != null && showAD ? resources.ResourceStrings.getString(atws.app.R.string.TRADING_MODE_DISCLAIMER) : null;
    }

    /** The contract's title as the screen's toolbar shows it: its symbol and exchange. */
    public static String title(Contract contract) {
        return BaseUIUtil.getContractTitle(contract);
    }

    /** Where the details screen was opened from: the source of the contract its intent carries (null without one). */
    public static String source(Intent intent) {
        ContractDetailsData data = ContractDetailsData.fromIntent(intent);
        Contract contract = data != null ? data.getContract() : null;
        return contract != null ? contract.getSource() : null;
    }

    public static CharSequence text(Context context, int resId) {
        return context.getText(resId);
    }
}
