package app.webcommand;

import melneno.WebDrivenCommandParams;

/** The start data of a web app page that the app opens by URL on the web app host. */
public class WebAppUrlParams extends WebDrivenCommandParams {
    public WebAppUrlParams(String version, String accountId) {
        super(version, accountId);
    }
}
