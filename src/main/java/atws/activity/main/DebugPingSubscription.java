/*
 * Measures server round-trip time for a debug screen and shows the results on that screen. A
 * background PingThread sends a ServerRequest on each interval and folds each response's latency
 * into a new PingStats snapshot. The thread owns the active flag, the interval and the latest
 * snapshot. startPinging and stopPinging only change the flag and the interval, and the thread is
 * started at most once. Results and status text go through postCallback and postStatus, which hop
 * to the attached DebugActivity's UI thread and are dropped when no activity is attached.
 * Attaching an activity replays the last snapshot and status.
 */
package atws.activity.main;

import android.app.Activity;

import app.attrs.SubscriptionManager;
import callbacks.ResponseCallback2;
import server.ServerRequest;

import atws.activity.debug.DebugActivity;
import atws.shared.activity.base.BaseSubscription;

import control.ControlRegistry;

import fix.message.ServerResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import utils.AppUtils;

public class DebugPingSubscription extends BaseSubscription {

    public PingThread pingThread = new PingThread();

    public static void notifyCallback( DebugPingSubscription subscription, final PingStats callback) {
        subscription.postCallback(callback);
    }

    public static void notifyStatus(DebugPingSubscription subscription, final String message) {
        subscription.postStatus(message);
    }

    public static void runCallback(DebugActivity dbgActivity, final PingStats callback) {
        dbgActivity.findPingFragment().showStats(callback);
    }

    public static void runStatus(DebugActivity dbgActivity, final String message) {
        dbgActivity.findPingFragment().showStatus(message);
    }

    public DebugPingSubscription() {
        // Registers itself with SubscriptionManager under the shared debug key as soon as it is
        // constructed.
        super(SubscriptionManager.debugKey);
        SubscriptionManager.addSubscription(this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // Interrupting only cuts the thread's current sleep short: run catches the exception,
        // reports "Interrupted" and keeps looping.
        pingThread.interrupt();
    }

    @Override
    public void onAttach(Activity activity) {
        attachActivity((DebugActivity) activity);
    }

    @Override
    public void onDetach(Activity activity) {
        detachPing((DebugActivity) activity);
    }

    public void detachPing(DebugActivity dbgActivity) {
    }

    public void attachActivity(DebugActivity dbgActivity) {
        // Replays the latest stats and status to the newly attached screen, so it shows data
        // without waiting for the next response.
        pingThread.pingOnce();
    }

    public final void postCallback( final PingStats callback) {
        // getActivity is null while no screen is attached, and then the update is dropped rather
        // than queued.
        final DebugActivity dbgActivity = (DebugActivity) getActivity();
        if (dbgActivity != null) {
            dbgActivity.runOnUiThread(() -> runCallback(dbgActivity, callback));
        }
    }

    public final void postStatus(final String message) {
        final DebugActivity dbgActivity = (DebugActivity) getActivity();
        if (dbgActivity != null) {
            dbgActivity.runOnUiThread(() -> runStatus(dbgActivity, message));
        }
    }

    public void startPinging( long interval) {
        pingThread.startPing(interval);
    }

    public void stopPinging() {
        pingThread.stopPing();
    }

    public static class PingStats {
        public double avgMs;
        public long lastMs;
        public long minMs;
        public long maxMs;
        public int count;

        public double getAvgMs() {
            return avgMs;
        }

        public long getLastMs() {
            return lastMs;
        }

        public long getMinMs() {
            return minMs;
        }

        public long getMaxMs() {
            return maxMs;
        }

        public int getCount() {
            return count;
        }

        public PingStats() {
        }

        public PingStats(int count, long lastMs, double avgMs, long minMs, long maxMs) {
            this.count = count;
            this.lastMs = lastMs;
            this.avgMs = avgMs;
            this.minMs = minMs;
            this.maxMs = maxMs;
        }

        /**
         * Builds a new snapshot instead of mutating this one, with the latency measured from
         * startTime to now. Example: with count 2 and avgMs 100, a 131 ms sample gives (200 + 131)
         * / 3 = 110.333..., which times 1000 rounds to 110333, so avgMs becomes 110.333.
         */
        public PingStats addSample(long startTime) {
            long duration = System.currentTimeMillis() - startTime;
            int newCnt = count + 1;

            double roundAvg = Math.round((((count * avgMs) + duration) / newCnt) * 1000) / 1000.;
            // A stored max or min of 0 counts as "no value yet", so the first sample sets both min
            // and max to its own duration.
            long newMax = duration <= maxMs && maxMs != 0 ? maxMs : duration;
            long newMin = duration >= minMs && minMs != 0 ? minMs : duration;

            AppUtils.log("Processing:" + duration + " avg:" + roundAvg + " msgr:" + newCnt);

            return new PingStats(newCnt, duration, roundAvg, newMin, newMax);
        }
    }

    public class PingThread extends Thread {
        /**
         * Read by the loop on every pass and flipped by startPing or stopPing from other threads,
         * hence atomic.
         */
        public AtomicBoolean active = new AtomicBoolean(false);
        /**
         * Latest snapshot, replaced under the PingThread monitor both by startPing and by each
         * response; it stays null until the first startPing.
         */
        public PingStats callback;
        public long intervalMs;
        public String status;

        public PingThread() {
            super("Debug Ping thread");
        }

        /**
         * Does nothing before pinging has ever started, because no snapshot exists yet.
         */
        public final void pingOnce() {
            if (callback != null) {
                notifyCallback( DebugPingSubscription.this, callback);
                notifyStatus(DebugPingSubscription.this, status);
            }
        }

        /**
         * Every start resets the statistics to an empty snapshot, so the averages cover only the
         * current run.
         */
        public void startPing( long interval) {
            setStatus("Starting");
            synchronized (this) {
                callback = new PingStats();
            }
            intervalMs = interval;
            active.getAndSet(true);
            // A Thread can be started only once. After the first call, later calls just set the
            // flag and the interval that the running loop reads.
            boolean notStarted = !isAlive() && !isInterrupted();
            if (notStarted) {
                start();
            }
        }

        public final void setStatus( String s) {
            status = s;
            notifyStatus(DebugPingSubscription.this, s);
        }

        public void stopPing() {
            setStatus("Stopping");
            active.getAndSet(false);
        }

        /**
         * Never returns. Each pass either sends one request or reports "Inactive", then sleeps
         * intervalMs. Requests are not awaited, so with a short interval several can be in flight
         * at once, and their responses are folded in whatever order they arrive.
         */
        @Override
        public void run() {
            while (true) {
                if (active.get()) {
                    setStatus("Ping with " + intervalMs / 1000. + " seconds interval");
                    final long startMs = System.currentTimeMillis();
                    final ServerRequest request = ServerRequest.create();
                    ControlRegistry.getInstance().sendMessage(request, new ResponseCallback2() {
                        @Override
                        public void onResponse(ServerResponse response) {
                            final PingStats stats;
                            synchronized (PingThread.this) {
                                // The read-modify-write happens under the same monitor that
                                // startPing uses, so concurrent responses and a restart don't lose
                                // samples. The local copy is posted outside the lock.
                                callback = callback.addSample(startMs);
                                stats = callback;
                            }
                            notifyCallback( DebugPingSubscription.this, stats);
                        }
                    });
                } else {
                    setStatus("Inactive");
                }
                try {
                    sleep(intervalMs);
                } catch (InterruptedException ignored) {
                    setStatus("Interrupted");
                }
            }
        }
    }
}
