/*
 * Completion callback for saving FYI configurations. Whether the save completes or fails (a
 * failure is logged first), it dismisses the secondary action slot of the owning FyiSettingsLogic,
 * which saveFyiConfig started before sending.
 */
package atws.shared.fyi;

import requests.RequestCallback;

import utils.Logger;

/**
 * Callback class for FYI configuration save operations
 */
public class FyiSaveCallback implements RequestCallback {
    private final FyiSettingsLogic settings;

    public FyiSaveCallback(FyiSettingsLogic settings) {
        this.settings = settings;
    }

    @Override
    public void onComplete(int errorCode) {
        refreshSheet();
    }

    @Override
    public void onError(String errorMessage) {
        Logger.logError(errorMessage);
        refreshSheet();
    }

    public final void refreshSheet() {
        settings.removeHandler(FyiSettingsLogic.getSecondaryHandler(settings));
    }
}
