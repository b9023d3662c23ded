package help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.navigation.ServiceLocator;

import atws.app.R;
import atws.app.TwsApp;
import atws.shared.web.WebAppContext;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

import ssoserver.SsoServer;

import utils.Logger;

/**
 * Opens help and portal pages: an SSO page of the portal (SsoServer) in the app's web view (or, for pages that
 * leave the app, in the browser once the server gave the signed-in link), the first link of a link type, or a
 * plain URL in the web view.
 */
public class HelpLauncher {
    /** Debug switch: portal pages open in the nightly environment (env=nightly). */
    public static final AtomicBoolean useNightly = new AtomicBoolean(false);

    public static void launch(Context context, SsoServer server) {
        SsoServer page = useNightly.get() ? server.copy().extraParams(Collections.singletonMap("env", "nightly")) : server;
        if (page.inApp()) {
            start(context, ServiceLocator.getWebAppIntentFactory().createSsoWebAppIntent(context, page));
        } else {
            SsoServer.fetchLink(context, page, link -> {
                if (link != null) {
                    start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                } else {
                    Logger.warning("HelpLauncher: no SSO link for " + page);
                }
            });
        }
    }

    public static void open(Context context, SsoServer server) { launch(context, server); }
    public static void openPage(Context context, SsoServer server) { launch(context, server); }
    public static void openSsoServer(Context context, SsoServer server) { launch(context, server); }
    public static void openWebApp(Context context, SsoServer server) { launch(context, server); }
    public static void showHelp(Context context, SsoServer server) { launch(context, server); }

    /** A plain page in the app's web view. */
    public static void openWebApp(Context context, String url) {
        start(context, ServiceLocator.getWebAppIntentFactory().createWebAppIntent(context, new WebAppContext().setUrl(url)));
    }

    public static void open(Context context, String url) { openWebApp(context, url); }
    public static void showHelp(Context context, String url) { openWebApp(context, url); }

    /** The help pages. */
    public static void launch(Context context) {
        launch(context, SsoServer.HELP_SERVICE);
    }

    public static void openHelp() {
        launch(TwsApp.instance(), SsoServer.HELP_SERVICE);
    }

    /** The first link of this type (the server's links registry), in the web view. */
    public static void launch(Context context, DepositDestination destination) {
        control.ServiceLocator.instance().requestLinks(destination, new VideoLinkCallback() {
            @Override
            public void onResult(Map links) {
                LinkEntry link = control.ServiceLocator.findLink(destination, links);
                if (link != null && link.isValid()) {
                    openWebApp(context, link.getUrl());
                } else {
                    Logger.warning("HelpLauncher: no link of type " + destination.key());
                }
            }

            @Override
            public void onError(String reason) {
                Logger.warning("HelpLauncher: links of type " + destination.key() + " failed: " + reason);
            }
        });
    }

    public static void openDestination(Context context, DepositDestination destination) { launch(context, destination); }
    public static void openDepositDestination(Context context, DepositDestination destination) { launch(context, destination); }

    /** Asks whether to close the web page; onDismiss runs when the user confirms. */
    public static Dialog createCloseDialog(Activity activity, DialogInterface.OnDismissListener onClose) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.WEBAPP_CLOSE_QUESTION)
                .setPositiveButton(R.string.CLOSE, (dialog, which) -> onClose.onDismiss(dialog))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static Dialog createAlertHelpDialog(Activity activity) {
        return helpDialog(activity, R.string.ALERT_HELP_MESSAGE);
    }

    public static Dialog createTradingAlertHelpDialog(Activity activity) {
        return helpDialog(activity, R.string.TRADING_ALERT_HELP_MESSAGE);
    }

    private static Dialog helpDialog(Activity activity, int message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.HELP_AND_SETTINGS, (dialog, which) -> launch(activity))
                .create();
    }

    private static void start(Context context, Intent intent) {
        if (intent == null) {
            Logger.warning("HelpLauncher: nothing to open");
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
