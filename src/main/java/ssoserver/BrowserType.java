package ssoserver;

/** Where an SSO page is shown: in the app's web view or in the system browser. */
public enum BrowserType {
    INTERNAL,
    EXTERNAL
}
