package converterui;

import atws.activity.base.FragmentHostActivity;
import atws.activity.converter.BaseCloseCurrenciesFragment;
import atws.activity.converter.ConfigMenuProvider;

/**
 * The screen that hosts a close-currencies list (its fragment is the main fragment; the list's
 * fragment takes its host as this type).
 */
public abstract class BaseCloseCurrenciesActivity extends FragmentHostActivity {

    /** The close sheet's orders went in (the sheet says so here): the list asks for the balances they left. */
    @Override
    public void showOrderSubmitted(String orderSubmitExtraString) {
        super.showOrderSubmitted(orderSubmitExtraString);
        if (getMainFragment() instanceof BaseCloseCurrenciesFragment) {
            ((ConfigMenuProvider) ((BaseCloseCurrenciesFragment) getMainFragment()).getSubscription4()).reload();
        }
    }
}
