package atws.activity.melneno;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppContext;
import atws.shared.web.WebAppSession;

import common.StringUtils;

import java.net.HttpURLConnection;

import ssoserver.RestWebAppSsoParamsMgr;

import melneno.WebAppType;
import melneno.WebDrivenRequest;

/**
 * Interface for the UI host that must implement to share
 * basic common HTML5 web content management functionality.
 */
public interface WebDrivenFragmentHost {

   WebView getWebView();

   ProgressBar getProgressBar();

   TextView getStatusView();

   View getContainerView();

   View getContentView();

   WebAppContext getWebAppSettings();

   RestWebAppProcessor getRestApiWebApp();

   WebDrivenSubscription getSubscription();

   WebAppType getWebAppType();

   Resources getResources();

   void showTitle(String title);

   void loadUrl(String url, Integer port);

   boolean canHandleUrl(String url);

   default boolean isCookieSyncEnabled() {
      return true;
   }

   default boolean needsSsoToken() {
      // A token is needed only when the web app type asks for one and this page requires SSO.
      return getWebAppType().needSSOToken() && isSsoRequired();
   }

   /** This page requires SSO: by default when SSO is on for it (isSsoEnabled); pages that always or never sign on override it. */
   default boolean isSsoRequired() {
      return isSsoEnabled();
   }

   /** SSO is on for this page: by default while SSO for web apps is allowed; pages that decide it otherwise override it. */
   default boolean isSsoEnabled() {
      return !isSsoDisabled();
   }

   boolean isRefreshing();

   void refreshContent();

   WebView getBackupWebView();

   boolean isWebViewReady();

   default String getMimeType() {
      return "application/pdf";
   }

   default boolean shouldShowProgress() {
      return false;
   }

   default int getRetryCount() {
      return 2;
   }

   boolean sendMessage(String js);

   void dispatchRequest(WebDrivenRequest request);

   Activity getActivity();

   /**
    * @return true if the subscription has no session id or it equals the web app's one
    */
   default boolean isSameSession() {
      // getRestApiWebApp() must not be null. A null session counts as no session id, so a
      // subscription that has an id then never matches.
      WebAppSession session = getRestApiWebApp().getSession();
      String subscriptionSessionId = null;
      String sessionId = session != null ? session.getSessionId() : null;
      WebDrivenSubscription subscription = getSubscription();
      if (subscription != null) {
         subscriptionSessionId = subscription.getSessionId();
      }
      // A subscription without a session id matches any web app session.
      return subscriptionSessionId == null || StringUtils.equals(subscriptionSessionId, sessionId);
   }

   static boolean isSsoDisabled() {
      // SSO counts as disabled whenever the checked web-app SSO type is not allowed.
      return !RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2.isAllowed();
   }

   default int getContentTopMargin() {
      return 0;
   }

   default boolean isBackEnabled() {
      return true;
   }

   default boolean isSwipeRefreshEnabled() {
      return false;
   }

   default boolean isNavigationHidden() {
      return false;
   }

   /**
    * Shows the load status message on the host.
    *
    * @param statusCode HTTP status code; the progress bar stays visible only for 200.
    * @param msg        Text message to display.
    * @param host       the host to update.
    */
   static void showLoadStatus(int statusCode, String msg, WebDrivenFragmentHost host) {
      // Without a web view nothing changes, not even the status text.
      if (host.getWebView() != null) {
         WebDrivenSubscription.showWebView(false, host);
         TextView status = host.getStatusView();
         if (status != null) {
            status.setText(msg);
         }
         BaseUIUtil.setVisibleOrGone(host.getContentView(), false);
         if (host.getProgressBar() != null) {
            BaseUIUtil.setVisibleOrGone(host.getProgressBar(), statusCode == HttpURLConnection.HTTP_OK);
         }
      }
   }

   /**
    * Shows the error status text in place of the web page.
    */
   default void showLoadError() {
      // Unlike showLoadStatus, this runs without a web view check and explicitly makes the status
      // view visible.
      WebView wv = getWebView();
      BaseUIUtil.setVisibleOrGone(wv, false);
      TextView status = getStatusView();
      if (status != null) {
         status.setText(2132086338);
         BaseUIUtil.setVisibleOrGone(status, true);
      }
      BaseUIUtil.setVisibleOrGone(getContentView(), false);
   }

}
