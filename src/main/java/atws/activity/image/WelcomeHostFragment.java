/*
 * Specialises LorvaViaHostFragment to LorvaViaController. The default arguments come from
 * LorvaViaController, each controller is built from saved state, the dialog to display and this
 * fragment's arguments, and getController narrows the returned type.
 */
package atws.activity.image;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaHostFragment;

import ibkeyhost.LorvaViaHostParams;

import startup.LorvaViaController;

/**
 * Host for welcome screen.
 * Used by {@link WelcomeActivity}
 */
public class WelcomeHostFragment extends LorvaViaHostFragment<LorvaViaController, LorvaViaHostParams> {

    public static Bundle createDefaultArguments() {
        return LorvaViaController.createDefaultArguments();
    }

    @Override
    public LorvaViaController getController() {
        return (LorvaViaController) super.getController();
    }

    @Override
    public LorvaViaController createController2(Bundle savedInstanceState, int displayDialog) {
        return new LorvaViaController(savedInstanceState, this, displayDialog, getArguments());
    }
}
