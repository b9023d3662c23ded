/*
 * Waits for two conditions before finishing startup loading: the platform-ready local broadcast,
 * or a platform already initialized at construction, and a 2-second main-thread timeout. Whichever
 * condition is met second runs the platform's postInit on the startup manager's worker. It then
 * sets state 2 on the main thread and tells the attached StartupActivity2. A host that is not
 * attached at that moment reads the state through getState on its next resume.
 */
package startup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.app.TwsApp;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.StartupManager;

import app.attrs.TwsPlatform;

import utils.Logger;

public class StartupSubscription extends BaseSubscription {

    public boolean platformReady;
    public boolean receiverUnregistered;
    // 0 = initialized, 1 = waiting for platform, 2 = post-loading done
    public int state = 0;

    public final Handler handler;
    /**
     * Marks the platform ready when the timeout fires, whether or not the broadcast came, so
     * loading never finishes earlier than 2 seconds after construction.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            platformReady = true;
            tryFinishLoading();
        }
    };

    public BroadcastReceiver platformReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("atws.app.service.PLATFORM_READY".equals(intent.getAction())) {
                // Unregisters first so that receiverUnregistered is already true when
                // tryFinishLoading checks it.
                stopListening();
                tryFinishLoading();
            }
        }
    };

    public StartupSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);

        // An already initialized platform leaves no broadcast to wait for, so the receiver is
        // dropped and marked unregistered without ever being registered.
        if (TwsPlatform.isInitialized()) {
            platformReadyReceiver = null;
            stopListening();
        } else {
            LocalBroadcastManager.getInstance(TwsApp.instance()).registerReceiver(platformReadyReceiver, new IntentFilter("atws.app.service.PLATFORM_READY"));
        }

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(timeoutRunnable, 2000L);
        state = 1;
    }

    @Override
    public void attachActivity(Activity activity) {
        onHostAttached((StartupActivity2) activity);
    }

    @Override
    public BaseSubscription.SurvivalLevel survivalLevel() {
        return BaseSubscription.SurvivalLevel.KEEP_FOREVER;
    }

    public void onHostAttached(StartupActivity2 hostActivity) {
        // NOP
    }

    @Override
    public void resumeActivity(Activity activity) {
        onHostResumed((StartupActivity2) activity);
    }

    public void onHostResumed(StartupActivity2 hostActivity) {
        // NOP
    }

    public final void notifyHost() {
        StartupActivity2 hostActivity = (StartupActivity2) activity();
        if (hostActivity != null) {
            hostActivity.handleSubscriptionState(state);
        }
    }

    @Override
    public void onSubscribe() {
        // do nothing here
    }

    @Override
    public void onUnsubscribe() {
        // do nothing here
    }

    public final void stopListening() {
        receiverUnregistered = true;
        if (platformReadyReceiver != null) {
            LocalBroadcastManager.getInstance(TwsApp.instance()).unregisterReceiver(platformReadyReceiver);
        }
    }

    public final void tryFinishLoading() {
        // Example: a broadcast at 1 s finds platformReady false, so nothing runs until the timeout
        // at 2 s passes both checks; a broadcast at 3 s comes after the timeout, which found the
        // receiver still registered, and passes both itself.
        if (receiverUnregistered && platformReady) {
            StartupManager startupManager = StartupManager.instance();
            if (startupManager != null) {
                startupManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        TwsPlatform.requireInstance().postInit();

                        // Update the state and notify the host on the main thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                state = 2;
                                notifyHost();
                            }
                        });
                    }
                });
            } else {
                Logger.error("StartupSubscription.performPostLoading-> worker is null");
            }
        }
    }

    public int getState() {
        return state;
    }
}
