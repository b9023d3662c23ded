/*
 * Shows a bottom sheet saying a contract is not supported, built from parcelled contract details,
 * a bare symbol, or both, taken from the fragment arguments. showForRecord copies a Record's
 * contract fields into ContractDetailsData and hands it to showDialog, which bundles it and shows
 * the fragment. createContentView reads the data and symbol back and throws if both are absent.
 * The base class then pulls title, description and footer from these fields, and onViewCreated
 * wires an open button that launches the other app and dismisses. A static flag shared by all
 * instances blocks a second dialog until onDismiss clears it.
 */
package atws.impact.app.unsupported;

import atws.app.R;
import common.StringUtils;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import control.AppType;
import control.Record;

import resources.ResourceStrings;

import app.contract.Contract;

import contractdetails.ContractDetailsData;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class UnsupportedContractBottomSheetDialog extends ImpactBaseUnsupportedBottomSheetDialog {
    // Prevents more than one instance of the dialog from being shown at once.
    public static boolean dialogShown = false;
    /**
     * Computed once by getTitle and then reused; it is also formatted into the generic footer.
     */
    public String cachedTitle;
    /**
     * Both fields are set from the arguments in createContentView and are null before then, so the
     * text getters return fallbacks if called earlier.
     */
    public ContractDetailsData contractData;
    public String symbol;

    public static ActionBarConfig createDefaultConfig() {
        return new ActionBarConfig(ColumnIds.SYMBOL, ColumnIds.LAST, ColumnIds.BID, ColumnIds.ASK, ColumnIds.VOLUME, ColumnIds.CHANGE, ColumnIds.POSITION);
    }

    public static void showForRecord(final FragmentActivity fragmentActivity, final Record record) {
        // Only conid, symbol, sec type, exchange, currency, option fields, local symbol, trading
        // class and eligibility are copied; other Record state does not reach the dialog.
        showDialog(fragmentActivity, new ContractDetailsData(new Contract.ContractDetailsLaunchBuilder(new ConidExchange(record.getConid())).setSymbol(record.getSymbol()).setSecType(record.getSecType()).setExchange(record.getExchange()).setCurrency(record.getContract().getCurrency()).setOptionFields(record.getStrike(), record.getRight(), record.getLastTrade(), record.getMultiplier()).setLocalSymbol(record.getLocalSymbol()).setTradingClass(record.getTradingClass()).setEligible(record.isEligible()).build()));
    }

    public static void showDialog(FragmentActivity fragmentActivity, ContractDetailsData contractData) {
        // A second request is dropped silently, because the static flag is set before show and is
        // reset only in onDismiss.
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        UnsupportedContractBottomSheetDialog unsupportedContractBottomSheetDialog = new UnsupportedContractBottomSheetDialog();
        Bundle bundle = new Bundle();
        // No symbol argument is added on this path, so these dialogs rely on the contract data
        // alone.
        bundle.putParcelable("atws.contractdetails.data", contractData);
        unsupportedContractBottomSheetDialog.setArguments(bundle);
        unsupportedContractBottomSheetDialog.show(fragmentActivity.getSupportFragmentManager(), "UNSUPPORTED_CONTRACT_DIALOG");
    }

    @Override
    public String getDescription() {
        ContractDetailsData contractDetailsData = contractData;
        if (contractDetailsData != null) {
            // A NONE sec type falls back to the unknown-type string; with no data but a symbol the
            // lookup-error text is used, and with neither null leaves the layout text.
            SecurityType secType = SecurityType.fromCode(contractDetailsData.getContract().getSecType());
            return secType != SecurityType.NONE ? secType.getAliasOrLabel() : ResourceStrings.getString(R.string.IMPACT_UNSUPPORTED_CONTRACT_DIALOG_UNKNOWN_SEC_TYPE);
        }
        if (StringUtils.isNotEmpty(symbol)) {
            return ResourceStrings.getString(R.string.IMPACT_UNSUPPORTED_CONTRACT_LOOKUP_ERROR);
        }
        return null;
    }

    @Override
    public String getTitle() {
        // An empty cached value is recomputed on every call, so a title that formats to empty is
        // tried again instead of being kept.
        if (StringUtils.isEmpty(cachedTitle)) {
            ContractDetailsData contractDetailsData = contractData;
            if (contractDetailsData != null) {
                Contract c = contractDetailsData.getContract();
                cachedTitle = Contract.format(c.getSecType(), c.getSymbol(), c.getLocalSymbol(), c.getExpiry(), c.getStrike(), null, c.getExchange(), c.getCurrency());
            } else if (StringUtils.isNotEmpty(symbol)) {
                cachedTitle = symbol;
            }
        }
        return cachedTitle;
    }

    /**
     * The dialog is dismissed after the launch attempt, even when getActivity() returned null and
     * only a log line was written.
     */
    public final void startOpen(android.view.View view) {
        openAtwsOrGooglePlay(getActivity());
        dismiss();
    }

    @Override
    public String getFooterText() {
        // HSBC apps always get the HSBC footer. Otherwise a sec type in the stock list gets the
        // stock-only text, and anything else gets the generic footer formatted with getTitle(),
        // which is the formatted contract or the raw symbol.
        return AppType.hsbc() ? ResourceStrings.getFormattedString(R.string.IMPACT_UNSUPPORTED_CONTRACT_DIALOG_FOOTER_TXT_HSBC, "${mobileTws}") : isUnsupportedType() ? ResourceStrings.getString(R.string.IMPACT_UNSUPPORTED_CONTRACT_DIALOG_FOOTER_TXT_STOCK_ONLY) : ResourceStrings.getFormattedString(R.string.IMPACT_UNSUPPORTED_CONTRACT_DIALOG_FOOTER_TXT, getTitle());
    }

    /**
     * Returns false when no contract data is set, so a dialog built from a symbol alone always
     * takes the generic footer branch.
     */
    public final boolean isUnsupportedType() {
        ContractDetailsData contractDetailsData = contractData;
        return contractDetailsData != null && SecurityType.isStockInList(SecurityType.fromCode(contractDetailsData.getSecTypeCode()));
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Clearing the flag here lets the next showDialog call go through.
        dialogShown = false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Button button = (Button) view.findViewById(R.id.impactUnsupportedOpenButton);
        if (button != null) {
            button.setText(ImpactBaseUnsupportedBottomSheetDialog.getOpenButtonText());
            // 0 and 8 are View.VISIBLE and View.GONE.
            button.setVisibility(ImpactBaseUnsupportedBottomSheetDialog.shouldShowOpenButton() ? 0 : 8);
            button.setOnClickListener(clickedView -> startOpen(clickedView));
        }
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Arguments are read here, so contractData and symbol are first set while the content view
        // is built, before the base onViewCreated reads them.
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalStateException("UnsupportedContractBottomSheetDialog should have arguments!");
        }
        contractData = ContractDetailsData.fromBundle(arguments);
        String string = arguments.getString("atws.activity.symbol");
        symbol = string;
        // Either source is enough; with neither, inflation is refused with an exception rather
        // than showing an empty sheet.
        if (contractData != null || StringUtils.isNotEmpty(string)) {
            return super.createContentView(layoutInflater, viewGroup, bundle);
        }
        throw new IllegalStateException("UnsupportedContractBottomSheetDialog should have one of mandatory arguments: atws.contractdetails.data or atws.activity.symbol");
    }

    @Override
    public int getLayoutId() {
        return R.layout.impact_unsupported_contact_bottom_sheet;
    }
}
