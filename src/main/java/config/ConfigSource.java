package config;

/**
 * The settings that the second-factor (IB Key) part and the log read: PersistentSettings
 * implements it over the application's settings.
 */
public interface ConfigSource {

    boolean isLorvaViaSimulateSlowRecoveryCheck();

    boolean isUuidChanged();

    void setUuidChanged(boolean b);

    boolean isExtendedLog();

    void setLorvaViaUuidRecoveryDeclined(boolean b);

    void resetLorvaViaFlags();

    boolean isLorvaViaQaMode();

    int getLorvaViaSleep();

    boolean isLorvaViaCdcdynMode();

    boolean isPublicNetwork();
}
