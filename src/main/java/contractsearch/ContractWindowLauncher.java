package contractsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.SecurityType;
import app.navigation.ServiceLocator;

import contract.ContractMessage;

import contractdetails.ContractDetailsData;

import contracts.ContractSearchCallback;

import control.ControlRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ResultCallback;

/**
 * Opens the contract window of an event contract's underlying: its representative contract (the first event
 * contract that a contract search of the underlying's conid gives) shows on the contract details screen.
 */
public final class ContractWindowLauncher {
    public static final ContractWindowLauncher INSTANCE = new ContractWindowLauncher();

    private ContractWindowLauncher() {
    }

    /** The representative contract found for an underlying. */
    public static final class ContractEventResult {
        private final Contract m_contract;

        public ContractEventResult(Contract contract) {
            m_contract = contract;
        }

        public Contract getContract() {
            return m_contract;
        }
    }

    /** Asks the representative event contract of the underlying conid; callback hears it or the failure's text. */
    public void requestEventRepresentative(final int conid, final ResultCallback<ContractEventResult> callback) {
        ControlRegistry.getInstance().sendContractSearch(String.valueOf(conid), ContractMessage.SearchBy.SYMBOL, String.valueOf(conid),
                new ContractSearchCallback() {
                    @Override
                    public void onData(JSONObject data) {
                        JSONArray rows = data.optJSONArray("contracts");
                        JSONObject row = rows != null ? rows.optJSONObject(0) : null;
                        if (row == null) {
                            callback.onFail("No event contract for the underlying " + conid);
                            return;
                        }
                        callback.onResult(new ContractEventResult(new Contract.ContractDetailsLaunchBuilder(new ConidExchange(row.optString("conidEx")))
                                .symbol(row.optString("symbol", null)).secType(row.optString("secType", SecurityType.EVENT_CONTRACTS.getKey()))
                                .exchange(row.optString("exchange", null)).description(row.optString("description", null)).build()));
                    }

                    @Override
                    public void onFail(String error) {
                        callback.onFail(error);
                    }
                }, ContractMessage.SearchType.TRADITIONAL, SecurityType.EVENT_CONTRACTS.getKey(), null, null);
    }

    /** Opens the contract details of the underlying conid's representative contract; callback hears the result. */
    public void open(final Context context, int conid, final ResultCallback callback) {
        requestEventRepresentative(conid, new ResultCallback<ContractEventResult>() {
            @Override
            public void onResult(ContractEventResult result) {
                Intent intent = new Intent(context, ServiceLocator.getInstance().getContractDetailsActivityClass());
                intent.putExtra("atws.contractdetails.data", ContractDetailsData.create(result.getContract(), SecurityType.EVENT_CONTRACTS));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onFail(String error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }
}
