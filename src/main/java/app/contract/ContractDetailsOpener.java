package app.contract;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.navigation.ServiceLocator;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.shared.activity.base.ActionHelper;
import atws.shared.util.RequestCodes;

import columns.ActionBarConfig;
import columns.ColumnIds;
import contractdetails.ContractDetailsData;
import control.ControlRegistry;
import portfolio.Position;
import utils.Logger;

/**
 * Opens the contract details screen (the one the settings name, see PageIntentFactory) for a
 * contract given by its conidEx and type, a launch builder or a position. A position opens the
 * screen in portfolio mode: its record is the position's; other contracts get the session's record.
 */
public class ContractDetailsOpener {

    private static volatile boolean s_portfolioMode;

    /** The screen being opened shows a position (its record is the portfolio's). */
    public static boolean isPortfolioMode() {
        return s_portfolioMode;
    }

    /** Records of the contract need the portfolio's destination while a position shows. */
    public static boolean requiresDestination() {
        return isPortfolioMode();
    }

    /** The market data the screen shows of a contract, asked for where contracts are listed. */
    public static ActionBarConfig getMarketDataFields() {
        return new ActionBarConfig(ContractDetailsModel.DEFAULT_COLUMNS);
    }

    /** The columns a list needs to open a contract of it (its id, type and exchange). */
    public static int[] defaultColumns() {
        return new int[]{ColumnIds.SYMBOL, ColumnIds.SEC_TYPE, ColumnIds.EXCHANGE, ColumnIds.CONTRACT_DESCRIPTION};
    }

    public void open(ActionHelper.DialogOptions options, FragmentActivity activity, String conidEx, String secType) {
        open(options, activity, new Contract.ContractDetailsLaunchBuilder(conidEx).withSecType(secType), null);
    }

    public void open(ActionHelper.DialogOptions options, FragmentActivity activity, ConidExchange conidEx, String secType) {
        open(options, activity, new Contract.ContractDetailsLaunchBuilder(conidEx).withSecType(secType), null);
    }

    public void open(Object options, FragmentActivity activity, Contract.ContractDetailsLaunchBuilder builder, Runnable onDone) {
        open(options, activity, builder, onDone, false, false);
    }

    /**
     * Opens the contract the builder names. clearTop: the screens above one of its kind already
     * open close; forResult: the caller gets the screen's result (RequestCodes.CONTRACT_DETAILS).
     * onDone runs once the screen is asked to open.
     */
    public void open(Object options, FragmentActivity activity, Contract.ContractDetailsLaunchBuilder builder, Runnable onDone,
                     boolean clearTop, boolean forResult) {
        Contract contract = builder.build();
        if (contract.getConidExchange() == null) {
            Logger.warning("ContractDetailsOpener: no contract to open");
            return;
        }
        s_portfolioMode = false;
        // a contract named by its id alone (a list's row) takes what the session's record of it knows
        ContractDetailsData data = contract.getSymbol() == null
                ? ContractDetailsData.fromRecord(ControlRegistry.getInstance().getRecord(contract.getConidExchange()), contract.getConidExchange())
                : new ContractDetailsData(contract);
        start(activity, data, onDone, clearTop, forResult);
    }

    /** Opens the contract of a position, in portfolio mode. */
    public void open(ActionHelper.DialogOptions options, FragmentActivity activity, Position position, Runnable onDone) {
        s_portfolioMode = true;
        start(activity, ContractDetailsData.fromPosition(position), onDone, false, false);
    }

    private static void start(FragmentActivity activity, ContractDetailsData data, Runnable onDone, boolean clearTop, boolean forResult) {
        if (activity == null || activity.isFinishing()) {
            Logger.warning("ContractDetailsOpener: no screen to open " + data.getKey() + " from");
            return;
        }
        Intent intent = new Intent(activity, ServiceLocator.getPageIntentFactory().getContractDetailsActivity());
        intent.putExtra(ContractDetailsData.EXTRA, data);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (forResult) {
            activity.startActivityForResult(intent, RequestCodes.CONTRACT_DETAILS);
        } else {
            activity.startActivity(intent);
        }
        if (onDone != null) {
            onDone.run();
        }
    }
}
