/*
 * Queues work for an activity until the TwsPlatform singleton exists. The constructor takes the
 * platform at once if it is initialized; otherwise it registers a local broadcast receiver for the
 * platform-ready action. runWhenReady runs a task immediately once the platform is known and
 * queues it otherwise. On the broadcast, the queued tasks are posted to the UI thread in order,
 * the queue is cleared and the receiver unregisters itself. onPlatformStarted and
 * onPlatformStopped send connect and disconnect through the same path.
 */
package atws.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.attrs.TwsPlatform;

import atws.app.TwsApp;

import java.util.LinkedList;
import java.util.List;

import utils.Logger;

/**
 * Runs tasks once TwsPlatform is ready; until then they are queued.
 */
public class PlatformReadyWaiter {

    public volatile List<Runnable> pendingTasks = new LinkedList<>();
    public final Activity activity;
    public TwsPlatform platform;

    public PlatformReadyWaiter(Activity activity) {
        this.activity = activity;
        if (TwsPlatform.isInitialized()) {
            this.platform = TwsPlatform.getInstance();
        } else {
            Log.i("aTws", "********* Starting activity before system init done********");
            LocalBroadcastManager.getInstance(TwsApp.instance()).registerReceiver(
                    platformReadyReceiver,
                    new IntentFilter("atws.app.service.PLATFORM_READY"));
        }
    }

    public void runWhenReady(Runnable task) {
        if (platform != null) {
            // A task run here executes on the caller's thread, unlike queued tasks, which are
            // posted to the UI thread.
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    public TwsPlatform getPlatform() {
        return platform;
    }

    public final Runnable connectedRunnable = new Runnable() {
        @Override
        public void run() {
            platform.connect();
        }
    };

    public final Runnable disconnectedRunnable = new Runnable() {
        @Override
        public void run() {
            platform.disconnect();
        }
    };

    public void onPlatformStopped() {
        runWhenReady(disconnectedRunnable);
    }

    public void onPlatformStarted() {
        runWhenReady(connectedRunnable);
    }

    public BroadcastReceiver platformReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // platform is set before the action check, so later runWhenReady calls run
                // directly even when the queued tasks were not posted.
                platform = TwsPlatform.getInstance();
                if ("atws.app.service.PLATFORM_READY".equals(intent.getAction())
                        && !activity.isDestroyed()) {
                    // When the activity is already destroyed, queued tasks are neither posted nor
                    // cleared.
                    for (Runnable runnable : pendingTasks) {
                        activity.runOnUiThread(runnable);
                    }

                    pendingTasks.clear();
                    Logger.log(activity.getClass().getSimpleName() + " on service ready received", true);
                }

            } catch (Exception exception) {
                Logger.errorWithCause("Error while processing on onBind task", exception);
            } finally {
                // The finally block unregisters on every path, so the receiver handles at most one
                // broadcast.
                LocalBroadcastManager.getInstance(TwsApp.instance()).unregisterReceiver(platformReadyReceiver);
            }
        }
    };
}
