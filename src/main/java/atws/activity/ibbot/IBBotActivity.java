/*
 * Hosts the bot screen: it builds an IBBotFragment that takes the launching intent's extras as
 * arguments, and answers isEnabled with the same extras rule that fragment uses.
 */
package atws.activity.ibbot;

import atws.activity.base.GatedHook;
import atws.activity.melneno.WebDrivenActivity;

public class IBBotActivity extends WebDrivenActivity implements GatedHook {

    @Override
    public IBBotFragment createMainFragment() {
        IBBotFragment ibbotFragment = new IBBotFragment();
        ibbotFragment.setArguments(getIntent().getExtras());
        return ibbotFragment;
    }

    @Override
    public boolean isEnabled() {
        return IBBotFragment.shouldUseBackIcon(getIntent().getExtras());
    }
}
