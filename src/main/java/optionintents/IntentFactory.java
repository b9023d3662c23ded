package optionintents;

import android.content.Context;
import android.content.Intent;

import app.contract.SecurityType;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.util.IntentUtils;

/**
 * The option screens the trade launchpad and the navigation menu open: both start with a search for the underlying whose
 * contract goes to its options (the caller adds the wizard mode: the chain adds nothing, the
 * wizard replaces the chain).
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** The option chain: a search of underlyings (its options left out) whose contract opens its options. */
    public static Intent optionChainIntent(Context context) {
        return IntentUtils.createSearchIntent(context, RedirectTarget.OPTIONS, SecurityType.OPTION);
    }

    /** The options from the navigation menu: the option chain's search. */
    public static Intent createOptionsIntent(Context context) {
        return optionChainIntent(context);
    }

    /** The options wizard: the same search under the wizard's title. */
    public static Intent optionWizardIntent(Context context, String title) {
        return optionChainIntent(context).putExtra(IntentUtils.TITLE, title);
    }
}
