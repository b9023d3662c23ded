/*
 * Builds web app intents, either from a WebAppContext or for a single sign-on server.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import atws.shared.web.WebAppContext;

import ssoserver.SsoServer;

/**
 * Factory for creating web app intents.
 */
public interface WebAppIntentFactory {
  Intent createWebAppIntent(Context ctx, WebAppContext context);

  Intent createSsoWebAppIntent(Context ctx, SsoServer server);
}
