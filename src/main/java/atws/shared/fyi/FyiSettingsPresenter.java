/*
 * Connects an FyiSettingsHost to an FyiSettingsAdapter. The constructor builds the adapter and
 * restores it at once from the host's data holder. The other calls forward saving, checking and
 * availability.
 */
package atws.shared.fyi;

import app.ids.LayoutIds2;

import android.os.Bundle;

import atws.shared.gcm.GcmAvailability;

public class FyiSettingsPresenter {

    private final FyiSettingsAdapter fyiView;
    private final FyiSettingsHost host;
    private Bundle pendingState;

    public FyiSettingsPresenter(FyiSettingsHost host, Bundle state) {
        this.host = host;
        fyiView = createView(host);
        pendingState = state;
        restore();
    }

    public FyiSettingsAdapter createView(FyiSettingsHost host) {
        return new FyiSettingsAdapter(host, LayoutIds2.fyiSettings);
    }

    public void applyDataToViews() {
        fyiView.applyData();
    }

    public void save(Bundle outState) {
        fyiView.save(outState);
    }

    /**
     * Scrapes the views into the data with no bundle before the host's data holder cleans up.
     */
    public void release() {
        fyiView.save(null);
        host.getDataHolder().cleanup();
    }

    public void setTypeChecked(String typeCode, boolean isChecked) {
        fyiView.setTypeChecked(typeCode, isChecked);
    }

    /**
     * The pending bundle is used only once and then cleared, so a later restore does not reapply
     * an old scroll position. applyData follows, because restore() only builds rows.
     */
    public void restore() {
        FyiSettingsLogic.FyiConfigurationData data = host.getDataHolder().getData();
        fyiView.restore(data, pendingState);
        pendingState = null;
        fyiView.applyData();
        fyiView.restoreFocus();
    }

    public void applyAvailability(GcmAvailability availability) {
        fyiView.applyAvailability(availability);
    }

}
