/*
 * Runs an Android service that keeps the app in the foreground with an ongoing low-priority
 * notification. Callers use the companion's start and stop, which send START or STOP intents.
 * onStartCommand then promotes or demotes the service, and demotion also stops it. The shared
 * companion flags and the per-instance foreground flag are guarded by one lock, so repeated start
 * or stop requests are dropped while one is pending. Task removal and a foreground timeout both
 * demote the service.
 */
package atws.shared.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.ids.ResourceIdsA
import app.ids.StringIds2
import branding.BrandingInfo
import resources.Resources2
import resources.ResourceStrings
import utils.TaggedLogger
import java.util.concurrent.atomic.AtomicBoolean

class TwsKeepForegroundService : Service() {

    /**
     * True only after startForeground succeeded; promotion and demotion check it, so repeated
     * commands do nothing.
     */
    private val foreground = AtomicBoolean(false)

    override fun onBind(intent: Intent): IBinder? = null


    override fun onCreate() {
        super.onCreate()
        // starting is cleared only here, so further start calls are ignored until the system
        // actually creates the service.
        synchronized(lock) {
            log.log(".onCreate()")
            createNotificationChannel()
            running.set(true)
            starting = false
        }
    }

    override fun onDestroy() {
        synchronized(lock) {
            log.log(".onDestroy()")
            // Clearing running and stopping lets a later start launch a fresh instance.
            running.set(false)
            stopping = false
            foreground.set(false)
            try {
                // Leaves the foreground again in case demotion did not run, for example when the
                // system destroys the service directly; errors are only logged.
                stopForeground(STOP_FOREGROUND_REMOVE)
            } catch (e: Exception) {
                log.log(".onDestroy() - Error stopping foreground: ${e.message}")
            }
        }
        super.onDestroy()
    }


    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        try {
            demoteFromForeground()
        } catch (e: Exception) {
            log.log(".onTaskRemoved() - Error: ${e.message}")
        }

        if (log.isDebug()) {
            log.log(".onTaskRemoved()")
        }
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        log.log(".onStartCommand() - Action: $action")
        // A null or unknown action is treated like START, so the service is still promoted.
        when (action) {
            ACTION_START -> promoteToForeground()
            ACTION_STOP -> demoteFromForeground()
            else -> {
                log.log(".onStartCommand() - Unknown action: $action")
                promoteToForeground()
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * The platform calls this when the foreground-service time limit is reached; demoting also
     * stops the service.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        log.log(".onTimeout() - timeout occurred, stoping the service")
        demoteFromForeground()
    }

    private fun promoteToForeground() {
        synchronized(lock) {
            // A start command that arrives while a stop is pending is ignored.
            if (foreground.get() || stopping) {
                if (log.isDebug()) {
                    log.log(".startForegroundService() - Already started or stopping")
                }
                return
            }
            log.log(".startForegroundService()")
            try {
                // If startForeground throws, the flag stays false and the service stops itself
                // rather than staying started without its notification.
                startForeground(NOTIFICATION_ID, buildNotification())
                foreground.set(true)
            } catch (e: Exception) {
                log.log(".startForegroundService() - Error: ${e.message}")
                resetAndStopSelf()
            }
        }
    }

    private fun demoteFromForeground() {
        synchronized(lock) {
            // A STOP that arrives before promotion succeeded returns here without calling
            // stopSelf.
            if (!foreground.get()) {
                if (log.isDebug()) {
                    log.log(".stopForegroundService() - Service already stopped")
                }
                return
            }
            log.log(".stopForegroundService()")
            try {
                // Both the success path and the error path end in stopSelf, so a demoted service
                // always ends.
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
                resetAndStopSelf()
            } catch (e: Exception) {
                log.log(".stopForegroundService() - Error: ${e.message}")
                resetAndStopSelf()
            }
        }
    }

    /**
     * Both callers hold the lock when they call this.
     */
    private fun resetAndStopSelf() {
        this@TwsKeepForegroundService.foreground.set(false)
        this@TwsKeepForegroundService.stopSelf()
    }

    private fun createNotificationChannel() {
        // Low importance and no badge, lights or vibration keep the ongoing notification quiet.
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            BrandingInfo.channelName(),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = ResourceStrings.format(StringIds2.keep_foreground_channel_description, "\${mobileTws}")
            setShowBadge(false)
            enableLights(false)
            enableVibration(false)
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        val title = Resources2.resolve("\${mobileTws}")
        val text = ResourceStrings.string(StringIds2.keep_foreground_text)
        return NotificationCompat
            .Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(ResourceIdsA.iconLowerN1)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
    }

    companion object {
        private val log = TaggedLogger("TwsKeepForegroundService")

        private const val NOTIFICATION_CHANNEL_ID = "tws_keep_foreground"
        private const val ACTION_START = "TwsKeepForegroundService.START"
        private const val ACTION_STOP = "TwsKeepForegroundService.STOP"

        /**
         * Read and written only inside the lock; true from start until onCreate, or until the
         * start call fails.
         */
        @Volatile
        private var starting: Boolean = false

        @Volatile
        private var stopping: Boolean = false
        private val lock = Any()
        private const val NOTIFICATION_ID = -1951938915
        /**
         * True between onCreate and onDestroy of the current instance.
         */
        private val running = AtomicBoolean()

        @JvmStatic
        fun start(context: Context) {
            synchronized(lock) {
                if (running.get() || starting) {
                    log.log(".startIfNeeded() - Service already running or starting")
                    return
                }
                starting = true
                try {
                    val intent = Intent(context, TwsKeepForegroundService::class.java).apply {
                        action = ACTION_START
                    }
                    // startForegroundService requires the service to call startForeground soon
                    // after it starts, which promoteToForeground does on ACTION_START.
                    context.startForegroundService(intent)
                } catch (e: Throwable) {
                    log.log(".startIfNeeded() - Error: ${e.message}")
                    // Clearing starting on failure lets a later call try again.
                    starting = false
                }
            }
        }

        @JvmStatic
        fun stop(context: Context?) {
            if (context == null) {
                return
            }
            synchronized(lock) {
                // Does nothing when the service is not running or a stop is already pending.
                if (!running.get() || stopping) {
                    return
                }
                stopping = true
                try {
                    val intent = Intent(context, TwsKeepForegroundService::class.java).apply {
                        action = ACTION_STOP
                    }
                    // startService is used because the service is already running and only needs
                    // the STOP action.
                    context.startService(intent)
                } catch (e: Throwable) {
                    log.log(".stopIfNeeded() - Error: ${e.message}")
                    stopping = false
                }
            }
        }
    }
}
