/*
 * Hosts LorvaViaDdController and passes it the content view, whichever of the two exists first. A
 * view set before the controller is stored and handed over in createController2. Once the
 * controller exists, setContentView forwards the view directly. Model callbacks are registered
 * before super.onPostCreate, and a reload is requested after super.onRestoreHook. A missing
 * controller is only logged.
 */
package atws.activity.lorvavia.directdebit;

import android.os.Bundle;
import android.view.View;

import atws.activity.lorvavia.LorvaViaHostFragment;

import ddmodel.LorvaViaDdModel;

public class LorvaViaDdHostFragment extends LorvaViaHostFragment<LorvaViaDdController, LorvaViaDdModel> {
    /**
     * Held so a controller created later still receives the view.
     */
    public View contentView;

    public LorvaViaDdHostFragment() {
    }

    @Override
    public void onPostCreate() {
        LorvaViaDdController controller = getController();
        if (controller != null) {
            controller.registerModelCallbacks();
        } else {
            getLogger().error(".onPauseGuarded Controller is null");
        }
        super.onPostCreate();
    }

    @Override public void onRestoreHook() {
        super.onRestoreHook();
        LorvaViaDdController controller = getController();
        if (controller != null) {
            controller.onResumeLoad();
        } else {
            getLogger().error(".onResumeGuarded Controller is null");
        }
    }

    @Override public LorvaViaDdController createController2(Bundle savedInstanceState, int controllerState) {
        LorvaViaDdController controller = new LorvaViaDdController(savedInstanceState, this, controllerState, getArguments());
        // The view is handed over only if setContentView has already run. Otherwise setContentView
        // delivers it later.
        if (contentView != null) {
            controller.setRequestsView(contentView);
        }
        return controller;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        LorvaViaDdController controller = getController();
        if (controller != null) {
            controller.setRequestsView(contentView);
        }
    }

    @Override public String logTag() {
        return "LorvaViaDdHostFragment";
    }
}
