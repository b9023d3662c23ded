package melneno;

/**
 * How a web app screen gets its page and talks to it. The name says it:
 * <ul>
 * <li>RestApi: the page URL is built on the device (a REST web app); IServer: the server names the page (a web
 * driven command);</li>
 * <li>SSO: the URL carries a single-sign-on token;</li>
 * <li>JSI: the page gets the app's JavaScript interface and posts JSON actions to it (a REST web app always
 * gets it: the chart page posts its actions without the flag);</li>
 * <li>HideContainer: the web view stays hidden until the page has loaded;</li>
 * <li>READYMSG: the page says when it is ready; messages to it wait until then;</li>
 * <li>AccountSupport: the screen has an account chooser and tells the page the chosen account.</li>
 * </ul>
 */
public enum WebAppType {
    RestApi,
    RestApi_SSO,
    RestApi_JSI,
    RestApi_SSO_JSI,
    RestApi_HideContainer,
    RestApi_SSO_HideContainer,
    RestApi_READYMSG,
    IServer,
    IServer_SSO_JSI,
    IServer_AccountSupport_SSO,
    IServer_AccountSupport_SSO_JSI;

    public boolean isRestApi() {
        return name().startsWith("RestApi");
    }

    public boolean needSSOToken() {
        return has("SSO");
    }

    public boolean hasJsInterface() {
        return isRestApi() || has("JSI");
    }

    public boolean hideContainer() {
        return has("HideContainer");
    }

    public boolean waitsForReadyMessage() {
        return has("READYMSG");
    }

    public boolean supportsAccount() {
        return has("AccountSupport");
    }

    private boolean has(String flag) {
        for (String part : name().split("_")) {
            if (part.equals(flag)) {
                return true;
            }
        }
        return false;
    }
}
