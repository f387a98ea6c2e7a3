/*
 * Foreground service that keeps the process running and the CPU awake while a reply is generated.
 * onCreate registers the low-importance channel that onStartCommand's notification needs.
 * onStartCommand moves the service to the foreground, sets isRunning and takes a timed partial
 * wake lock, and onDestroy clears the flag and drops the lock. Removing the task stops the service
 * and ends the whole process.
 */
package com.lorvevia.offlineaigirlfriend.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InferenceService : Service() {

    /**
     * Set in onStartCommand, then released and cleared in onDestroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel("inference_channel", "AI inference", NotificationManager.IMPORTANCE_LOW)
            channel.description = "Shown while a reply is being generated"
            channel.setShowBadge(false)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    companion object {
        /**
         * Set when the service starts and cleared in onDestroy; it is volatile so other threads
         * see the change.
         */
        @Volatile
        var isRunning = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("InferenceService", "Starting inference foreground service")

        // Tapping the notification opens the package's launch activity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            packageManager.getLaunchIntentForPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(this, "inference_channel")
            .setContentTitle("AI is thinking...")
            .setContentText("Generating response — keeping app alive")
            .setSmallIcon(android.R.drawable.ic_menu_info_details)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .build()

        // Uses the channel created in onCreate, which always runs before onStartCommand.
        startForeground(2001, notification)

        isRunning = true

        try {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "OfflineAIGirlfriend::InferenceWakeLock"
            ).apply {
                // Times out after 600,000 ms (10 minutes), so the lock is dropped even if
                // onDestroy never runs.
                acquire(10 * 60 * 1000L)
            }
            Log.i("InferenceService", "Wake lock acquired")
        } catch (e: Exception) {
            Log.w("InferenceService", "Failed to acquire wake lock: ${e.message}")
        }

        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false

        try {
            wakeLock?.let {
                // The timeout may already have dropped the lock; isHeld keeps release from being
                // called on a lock that is no longer held.
                if (it.isHeld) {
                    it.release()
                    Log.i("InferenceService", "Wake lock released")
                }
            }
        } catch (e: Exception) {
            Log.w("InferenceService", "Failed to release wake lock: ${e.message}")
        }
        wakeLock = null

        Log.i("InferenceService", "Inference service stopped")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.i("InferenceService", "Task removed - stopping service and killing process")
        
        // stopSelf runs first, and the 100 ms delay gives it a moment before exitProcess(0) ends
        // the process, including any generation in progress.
        CoroutineScope(Dispatchers.IO).launch {
            stopSelf()
            delay(100)
            exitProcess(0)
        }
    }
}
