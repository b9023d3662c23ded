package atws.app;

import android.content.Context;
import android.content.Intent;

import app.navigation.WebAppIntentFactory;

import atws.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import atws.shared.web.WebAppContext;

import ssoserver.SsoServer;

/** The program's web app screens: a page (or a portal page signed in through SSO) opens in the Gen2 web view. */
public class TwsWebAppIntentFactory implements WebAppIntentFactory {
    public static final String WEB_APP_DATA = "atws.activity.webapp.url.data";

    @Override
    public Intent createWebAppIntent(Context ctx, WebAppContext context) {
        return new Intent(ctx, Gen2WebViewActivity.class).putExtra(WEB_APP_DATA, context);
    }

    @Override
    public Intent createSsoWebAppIntent(Context ctx, SsoServer server) {
        return createWebAppIntent(ctx, new WebAppContext().setSsoServer(server).setTitle(server.title()));
    }
}
