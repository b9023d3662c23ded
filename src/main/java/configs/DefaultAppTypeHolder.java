package configs;

import control.AppTypeHolder;

/**
 * The application's type as AppType holds it (AppHostImpl.initAppType sets it).
 */
public class DefaultAppTypeHolder implements AppTypeHolder {
}
