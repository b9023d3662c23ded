package atws.shared.fyi;

/**
 * Interface for holding FYI data in the application.
 */
public interface FyiDataHolder {

    /**
     * Returns the current FYI configuration data.
     * @return FyiConfigurationData object containing the current settings
     */
    FyiSettingsLogic.FyiConfigurationData getData();

    /**
     * Triggers a refresh of the FYI data view.
     */
    void refreshView();

    /** The screen is left: the data's requests and listeners are let go. */
    void cleanup();
}
