package atws.shared.util;

import android.content.Context;
import android.content.Intent;

import app.contract.SecurityType;
import app.navigation.ServiceLocator;

import atws.activity.selectcontract.LightweightSearcher;
import atws.shared.options.OptionsUtils;
import atws.shared.selectcontract.RedirectTarget;

/**
 * Intents of the contract search and of the main pages. The search screen reads the extras below
 * (see BaseQueryContractActivity.readIntentExtras): the security types it offers, the types of the
 * company search, where a chosen contract goes (redirect target, order side), and whether the
 * contract goes back to the caller as a result.
 */
public class IntentUtils {
    /** The regular search screen; the page factory names the flavour's (getSearchPageClass). */
    public static final String SEARCH_ACTIVITY = "atws.activity.selectcontract.QueryContractActivity";

    public static final String SEC_TYPE_FILTER = "atws.form.selectcontract.secTypeFilter";
    public static final String SEC_TYPE_FILTER_SECONDARY = "atws.form.selectcontract.secTypeFilterSecondary";
    public static final String COMPANY_SEARCH_SEC_TYPES = "atws.form.selectcontract.companySearchSecTypes";
    public static final String RETURN_TO_PARENT = "atws.form.selectcontract.returnToParent";
    public static final String CONTRACT_QUERY = "atws.form.selectcontract.contractQuery";
    public static final String MIRROR_DATA = "atws.form.selectcontract.mirror_data";
    public static final String REDIRECT_TARGET = "atws.selectcontract.redirect_target";
    public static final String TITLE = "atws.selectcontract.title";
    public static final String SEARCH_MODE = "atws.selectcontract.search_mode";
    public static final String ORDER_SIDE = "atws.act.contractdetails.orderSide";
    public static final String TAB = "atws.activity.tabbed.page.name";

    // ---- the search screen ----

    public static Intent createSearchIntent(Context context) {
        return new Intent(context, ServiceLocator.getPageIntentFactory().getSearchPageClass());
    }

    /** A search whose contract comes back to the caller (startActivityForResult). */
    public static Intent searchIntent(Context context) {
        return createSearchIntent(context).putExtra(RETURN_TO_PARENT, true);
    }

    public static Intent contractSearchIntent(Context context) {
        return searchIntent(context);
    }

    public static Intent createScannerSearchIntent(Context context) {
        return searchIntent(context);
    }

    /**
     * A search for a screen's own list (watchlist, portfolio, calendar), with its title; the
     * contract comes back to the caller.
     */
    public static Intent createSearchIntent(Context context, String title, LightweightSearcher.SearchMode mode) {
        Intent intent = searchIntent(context).putExtra(TITLE, title);
        if (mode != null) {
            intent.putExtra(SEARCH_MODE, mode.name());
        }
        return intent;
    }

    /** A search for one security type through its underlyings (the type itself left out), whose contract goes to target. */
    public static Intent createSearchIntent(Context context, RedirectTarget target, SecurityType secType) {
        Intent intent = createSearchIntent(context).putExtra(SEC_TYPE_FILTER, new String[]{secType.toString()});
        return redirect(intent, target);
    }

    /**
     * A search for an order: the chosen contract opens the order ticket on side ('B' or 'S').
     *
     * @param comboId the combo (or order) the search belongs to; it comes back with the result
     * @param returnToParent the contract goes back to the caller (an open ticket) instead
     */
    public static Intent createSearchIntent(Context context, char side, String comboId, boolean returnToParent, OptionsUtils.ComboWebAppStartupMode mode) {
        Intent intent = createSearchIntent(context).putExtra(ORDER_SIDE, side).putExtra(RETURN_TO_PARENT, returnToParent);
        if (comboId != null) {
            intent.putExtra(MIRROR_DATA, comboId);
        }
        return withMode(intent, mode);
    }

    public static Intent createOrderIntent(Context context, char side, String comboId, boolean returnToParent, OptionsUtils.ComboWebAppStartupMode mode) {
        return createSearchIntent(context, side, comboId, returnToParent, mode);
    }

    public static Intent orderEntryIntent(Context context, char side, String comboId, boolean returnToParent, OptionsUtils.ComboWebAppStartupMode mode) {
        return createSearchIntent(context, side, comboId, returnToParent, mode);
    }

    public static Intent createSelectContractIntent(Context context, char side, String comboId, boolean returnToParent, OptionsUtils.ComboWebAppStartupMode mode) {
        return createSearchIntent(context, side, comboId, returnToParent, mode);
    }

    public static Intent createComboSearchIntent(Context context, char side, String comboId, boolean returnToParent, OptionsUtils.ComboWebAppStartupMode mode) {
        return createSearchIntent(context, side, comboId, returnToParent, mode);
    }

    public static Intent createWebAppIntent(Context context, char side, String comboId, boolean returnToParent, OptionsUtils.ComboWebAppStartupMode mode) {
        return createSearchIntent(context, side, comboId, returnToParent, mode);
    }

    /**
     * A search that offers secTypes (companySecTypes: the joined codes of the company search)
     * and hands the contract to target.
     */
    public static Intent searchIntent(Context context, String[] secTypes, String companySecTypes, RedirectTarget target, OptionsUtils.ComboWebAppStartupMode mode) {
        return selectContractIntent(context, secTypes, null, companySecTypes, target, mode);
    }

    public static Intent createWebAppIntent(Context context, String[] secTypes, String companySecTypes, RedirectTarget target, OptionsUtils.ComboWebAppStartupMode mode) {
        return selectContractIntent(context, secTypes, null, companySecTypes, target, mode);
    }

    public static Intent selectContractIntent(Context context, String[] secTypes, String[] secondarySecTypes, String companySecTypes, RedirectTarget target, OptionsUtils.ComboWebAppStartupMode mode) {
        // The search drops the types its filter names (BaseQueryContractActivity.filterContractsBySecType): the listed types not
        // offered; an empty offer drops none
        java.util.List<String> dropped = new java.util.ArrayList<>();
        for (Object type : SecurityType.listedTypes) {
            if (secTypes.length > 0 && !java.util.Arrays.asList(secTypes).contains(type.toString())) {
                dropped.add(type.toString());
            }
        }
        Intent intent = createSearchIntent(context).putExtra(SEC_TYPE_FILTER, dropped.toArray(new String[0]));
        if (secondarySecTypes != null) {
            intent.putExtra(SEC_TYPE_FILTER_SECONDARY, secondarySecTypes);
        }
        if (companySecTypes != null) {
            intent.putExtra(COMPANY_SEARCH_SEC_TYPES, companySecTypes);
        }
        return withMode(redirect(intent, target), mode);
    }

    /** The search of the option combos (the combo types in companySecTypes). */
    public static Intent comboWebApp(Context context, String[] secTypes, String[] secondarySecTypes, String companySecTypes, OptionsUtils.ComboWebAppStartupMode mode) {
        return selectContractIntent(context, secTypes, secondarySecTypes, companySecTypes, null, mode);
    }

    /** The combo search, run at once for comboTicker when given. */
    public static Intent createComboWebAppIntent(Context context, boolean returnToParent, String[] secTypes, String comboTicker, OptionsUtils.ComboWebAppStartupMode mode) {
        Intent intent = selectContractIntent(context, secTypes, null, null, null, mode).putExtra(RETURN_TO_PARENT, returnToParent);
        if (comboTicker != null) {
            intent.putExtra(CONTRACT_QUERY, comboTicker);
        }
        return intent;
    }

    /** A search whose contract opens the contract details on the tab (a tab code). */
    public static Intent searchIntentForContractDetailsWithTab(Context context, String contractQuery, boolean returnToParent, char tab, OptionsUtils.ComboWebAppStartupMode mode) {
        Intent intent = redirect(createSearchIntent(context), RedirectTarget.CONTRACT_DETAILS)
                .putExtra(RETURN_TO_PARENT, returnToParent)
                .putExtra(TAB, String.valueOf(tab));
        if (contractQuery != null) {
            intent.putExtra(CONTRACT_QUERY, contractQuery);
        }
        return withMode(intent, mode);
    }

    private static Intent redirect(Intent intent, RedirectTarget target) {
        return target != null ? intent.putExtra(REDIRECT_TARGET, target.name()) : intent;
    }

    private static Intent withMode(Intent intent, OptionsUtils.ComboWebAppStartupMode mode) {
        if (mode != null) {
            mode.putIntoIntent(intent);
        }
        return intent;
    }

    // ---- pages ----

    public static Intent createMainIntent(Context context) {
        return ServiceLocator.getPageIntentFactory().createMainIntent(context);
    }

    public static Intent createHomeIntent(Context context) {
        return ServiceLocator.getHomeIntentFactory().createIntent(context);
    }

    public static Intent createTradingScreenIntent(Context context) {
        return ServiceLocator.getTradeIntentFactory().createTradeIntent(context, 0);
    }

    public static Intent settingsIntent(Context context) {
        return ServiceLocator.getSettingsIntentFactory().createSettingsIntent(context);
    }
}
