package app.navigation;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import atws.impact.search.ScreenerCriteriaStore;
import atws.shared.app.BaseTwsPlatform;

import com.ibpush.service.PushListener;
import com.ibpush.service.PushService;

public interface PlatformServices {
  Application getApplication();

  /** The application as the context of toasts, system services and resources. */
  default Context getContext() {
    return getApplication();
  }

  /** The application's context, for callers that have no context of their own. */
  default Context instance() {
    return getContext();
  }

  /** The context whose application context the key store uses. */
  default Context getContextProvider() {
    return getApplication();
  }

  void setPushListener(PushListener listener);
  PushService getPushService();
  boolean isPushEnabled();
  BaseTwsPlatform getPlatform();
  /**
   * The exported flag states whether other apps may send to the receiver. Recent Android versions
   * require this to be declared for runtime registration.
   */
  void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter, boolean exported);

  default boolean isLoggingEnabled() {
    return utils.AppSession.getInstance().isLoggingEnabled();
  }

  /** The recent contracts (those picked from a search or traded): the default search history. */
  default ScreenerCriteriaStore getRecentStore() {
    return ScreenerCriteriaStore.Companion.getInstance(getContext(), null);
  }

  /** Keeps that the user was shown the note or ad of key (UserSettings.wasShown tells it later). */
  default void markShown(String key) {
    atws.shared.util.UserSettings.markShown(key);
  }
}
