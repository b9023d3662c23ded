/*
 * An activity that shows LorvaVia help in a LorvaViaHelpHostFragment and is always allowed to
 * show.
 */
package atws.activity.lorvavia.challenge;

import lorvavia.BaseLorvaViaActivity;

public class LorvaViaHelpActivity extends BaseLorvaViaActivity {

    @Override
    public LorvaViaHelpHostFragment createHostFragment() {
        return new LorvaViaHelpHostFragment();
    }

    @Override
    public boolean isAllowedToShow() {
        return true;
    }
}
