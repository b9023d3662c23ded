/*
 * A challenge activity variant that is transparent, in LorvaVia mode, and does not proceed on
 * resume.
 */
package atws.activity.lorvavia.challenge;

import control.ControlRegistry;

public class LorvaViaChallengeActivitySingleInstance extends LorvaViaChallengeActivity {

    @Override
    public boolean shouldProceedOnResume() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean isFullScreenAllowed() {
        // Full screen is allowed only while the control registry reports a connection, so the
        // answer can change between calls.
        return ControlRegistry.getInstance().isConnected();
    }

    @Override
    public boolean isLorvaViaMode() {
        return true;
    }
}
