package atws.app;

import android.content.Context;
import android.content.Intent;

import app.contract.ConidExchange;
import app.contract.SecurityType;
import app.navigation.OptionsPageFactory;

import atws.activity.combo.OptionChainActivity;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.shared.options.OptionsUtils;
import atws.shared.options.StrategyParams;
import atws.shared.persistent.PersistentSettings;

import contractdetails.ContractDetailsData;

import control.ControlRegistry;
import control.Record;

/**
 * The options pages of the app: an underlying's option chain is the combo web app, or the legacy
 * chain once the user switched to it (PersistentSettings' show-legacy-chains flag, which the web
 * app's "legacy" action sets); the options order page is the combo web app with its start
 * parameters.
 */
public class TwsOptionsPageFactory implements OptionsPageFactory {

    @Override
    public Class getOptionsPageClass() {
        return PersistentSettings.instance.isShowLegacyOptionChains() ? OptionChainActivity.class : WebAppComboActivity.class;
    }

    /** The options of an underlying are its chain. */
    @Override
    public Class getOptionsDetailClass() {
        return getOptionsPageClass();
    }

    @Override
    public Intent createOptionsDetailIntent(Context ctx, OptionsUtils.OptionsParams params) {
        return createOptionsChainIntent(ctx, params);
    }

    /**
     * The chain of params' underlying, of its options of params' type; with returnResult the chain
     * picks an option for the screen that opens it.
     */
    @Override
    public Intent createOptionsChainIntent(Context ctx, OptionsUtils.OptionsParams params) {
        SecurityType optionType = SecurityType.fromCode(params.legSecType());
        Record underlying = params.conidExchange() != null ? ControlRegistry.getInstance().getRecord(params.conidExchange()) : null;
        SecurityType underlyingType = optionType == SecurityType.FOP ? SecurityType.FUTURE
                : underlying != null && underlying.getSecurityType() != null && underlying.getSecurityType() != SecurityType.UNKNOWN
                ? underlying.getSecurityType() : SecurityType.STOCK;
        if (PersistentSettings.instance.isShowLegacyOptionChains()) {
            return OptionChainActivity.createIntent(ctx, params.conidExchange(), params.symbol(), underlyingType.code(),
                    optionType.code(), params.returnResult(), Integer.MIN_VALUE);
        }
        return WebAppComboActivity.createIntent(ctx, OptionsUtils.WebappStartParams.create(OptionsUtils.ComboWebAppStartupMode.REGULAR,
                new ConidExchange(params.conidExchange()), params.symbol(), underlyingType, optionType, params.returnResult()), params.returnResult());
    }

    @Override
    public Intent createOptionsOrderIntent(Context ctx, OptionsUtils.WebappStartParams params) {
        return WebAppComboActivity.createIntent(ctx, params, params.returnResult());
    }

    /** The extras of the chain's intent for the contract, on its primary exchange (its options of the contract's kind). */
    @Override
    public android.os.Bundle buildExtras(android.app.Activity activity, ContractDetailsData contract, String primaryExch) {
        Record record = contract.getRecord();
        SecurityType type = record != null ? record.getSecurityType() : null;
        OptionsUtils.OptionsParams params = new OptionsUtils.OptionsParams(
                new ConidExchange(contract.getConidExchange().getConid(), primaryExch).encode(),
                OptionsUtils.WebappStartParams.optionTypeFor(type).code(), record != null ? record.getSymbol() : null);
        android.os.Bundle extras = createOptionsChainIntent(activity, params).getExtras();
        return extras != null ? extras : new android.os.Bundle();
    }

    /** No page of the app edits an option series; no screen asks for one. */
    @Override
    public Intent createOptionsEditIntent(Context ctx, ContractDetailsData contract, String seriesId) {
        return null;
    }

    /** No page of the app builds a strategy (StrategyParams holds nothing); no screen asks for one. */
    @Override
    public Intent createOptionsStrategyIntent(Context ctx, StrategyParams params) {
        return null;
    }
}
