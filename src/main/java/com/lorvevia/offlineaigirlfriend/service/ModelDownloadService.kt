/*
 * Foreground service that downloads a model file with ModelDownloader and shows progress in a
 * notification. startDownload sends a START_DOWNLOAD intent, and onStartCommand then moves to the
 * foreground and runs the download in a coroutine on serviceScope. That coroutine writes progress
 * and errors into companion fields that other code can poll. PAUSE_DOWNLOAD and CANCEL_DOWNLOAD
 * cancel the job, close the downloader and stop the service; cancel also resets the byte count.
 * Every notification uses id 1001, so progress updates replace the foreground notification, and
 * the channel from onCreate must exist before any of them.
 */
package com.lorvevia.offlineaigirlfriend.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import download.ModelDownloader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ModelDownloadService : Service() {

    /**
     * Runs on IO threads with a SupervisorJob, so one failing child does not cancel the scope;
     * onDestroy cancels the whole scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * A read or write that stalls for 60 seconds fails the request.
     */
    private val httpClient = OkHttpClient.Builder()
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    
    /**
     * Created inside the download coroutine; the pause, cancel and destroy paths close it.
     */
    private var downloader: ModelDownloader? = null
    private var downloadJob: Job? = null
    /**
     * Set in onCreate; updateNotification depends on it, so it must not be called before the
     * service is created.
     */
    private lateinit var notificationManager: NotificationManager
    
    /**
     * Process-wide state shared with callers outside the service. The fields are plain vars
     * written from the download coroutine with no synchronization.
     */
    companion object {
        var downloadedBytes: Long = 0L
        var totalBytes: Long = 0L
        var isDownloading: Boolean = false
        var currentModelUrl: String? = null
        /** Why the last download failed; null while downloading and after a success. */
        var downloadError: String? = null

        /** Starts the service in the foreground on a download of modelUrl into outputPath. */
        fun startDownload(context: Context, modelUrl: String, outputPath: String) {
            val intent = Intent(context, ModelDownloadService::class.java)
                .setAction("START_DOWNLOAD")
                .putExtra("model_url", modelUrl)
                .putExtra("output_path", outputPath)
            ContextCompat.startForegroundService(context, intent)
        }

        fun buildNotification(
            service: ModelDownloadService,
            contentText: String = "Preparing download...",
            progress: Int = 0,
            indeterminate: Boolean = false
        ): Notification {
            return NotificationCompat.Builder(service, "model_download_channel")
                .setContentTitle("Downloading AI Model")
                .setContentText(contentText)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .apply {
                    // Indeterminate shows a moving bar with no value; otherwise progress is out of
                    // 100.
                    if (indeterminate) {
                        setProgress(0, 0, true)
                    } else {
                        setProgress(100, progress, false)
                    }
                }
                .build()
        }

        fun updateNotification(service: ModelDownloadService, contentText: String, progress: Int) {
            val notification = buildNotification(service, contentText, progress)
            // Uses the same id as the foreground notification, so this replaces it instead of
            // adding a second one.
            service.notificationManager.notify(1001, notification)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel("model_download_channel", "Model download", NotificationManager.IMPORTANCE_LOW)
            channel.description = "Progress of the AI model download"
            channel.setShowBadge(false)
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "START_DOWNLOAD" -> {
                // A missing URL or output path ends the command without starting a download.
                val modelUrl = intent.getStringExtra("model_url") ?: return START_NOT_STICKY
                val outputPath = intent.getStringExtra("output_path") ?: return START_NOT_STICKY
                
                println("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                println("ModelDownloadService: startDownload called")
                println("URL: $modelUrl")
                println("Output: $outputPath")
                println("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                
                val initialNotification = buildNotification(this, indeterminate = true)
                startForeground(1001, initialNotification)
                println("ModelDownloadService: Started foreground service")
                
                // The job is kept so that pause, cancel and onDestroy can cancel it.
                downloadJob = serviceScope.launch {
                    try {
                        println("ModelDownloadService: Creating Downloader...")
                        downloader = ModelDownloader(httpClient)
                        isDownloading = true
                        currentModelUrl = modelUrl
                        // Cleared at the start of each run, so an error from an earlier run no
                        // longer shows.
                        downloadError = null

                        updateNotification(this@ModelDownloadService, "Connecting to server...", 0)

                        println("ModelDownloadService: Calling downloader.downloadModel()...")
                        // Progress is a whole percent: for 1,075,000,000 of 2,150,000,000 bytes it
                        // is 50, and the text reads 1025 MB / 2050 MB. A total of 0 or below,
                        // meaning an unknown size, shows 0%.
                        val result = downloader!!.downloadModel(
                            modelUrl = modelUrl,
                            outputPath = outputPath,
                            onProgress = { downloaded, total ->
                                downloadedBytes = downloaded
                                totalBytes = total
                                val progress = if (total > 0) ((downloaded * 100) / total).toInt() else 0
                                val downloadedMB = downloaded / (1024 * 1024)
                                val totalMB = total / (1024 * 1024)
                                println("ModelDownloadService: Progress $progress% ($downloadedMB/$totalMB MB)")
                                updateNotification(
                                    this@ModelDownloadService,
                                    "Downloading: $downloadedMB MB / $totalMB MB",
                                    progress
                                )
                            }
                        )
                        println("ModelDownloadService: downloadModel returned: $result")

                        // fold is inline, so the suspending delay inside onFailure is allowed. On
                        // failure the message stays visible for 3 seconds before the notification
                        // is removed. On success downloadError stays null from the start of the
                        // run.
                        result.fold(
                            onSuccess = { path ->
                                println("ModelDownloadService: Download SUCCESS! Path: $path")
                                isDownloading = false
                                stopForeground(STOP_FOREGROUND_REMOVE)
                                stopSelf()
                            },
                            onFailure = { error ->
                                println("ModelDownloadService: Download FAILED: ${error.message}")
                                error.printStackTrace()
                                isDownloading = false
                                downloadError = error.message ?: "Download failed"
                                updateNotification(this@ModelDownloadService, "Download failed: ${error.message}", 0)
                                delay(3000)
                                stopForeground(STOP_FOREGROUND_REMOVE)
                                stopSelf()
                            }
                        )
                    } catch (e: CancellationException) {
                        // Cancellation from pause, cancel or onDestroy is rethrown, so it is
                        // neither recorded in downloadError nor shown as an error.
                        throw e
                    } catch (e: Exception) {
                        println("ModelDownloadService: EXCEPTION: ${e.javaClass.simpleName} - ${e.message}")
                        e.printStackTrace()
                        isDownloading = false
                        downloadError = e.message ?: "Download failed"
                        updateNotification(this@ModelDownloadService, "Error: ${e.message}", 0)
                        // Unexpected exceptions keep their message on screen for 5 seconds before
                        // the service stops.
                        delay(5000)
                        stopForeground(STOP_FOREGROUND_REMOVE)
                        stopSelf()
                    }
                }
            }
            "PAUSE_DOWNLOAD" -> {
                // Pause keeps downloadedBytes and totalBytes, while cancel below resets
                // downloadedBytes to 0; neither changes downloadError.
                downloadJob?.cancel()
                downloader?.close()
                isDownloading = false
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            "CANCEL_DOWNLOAD" -> {
                downloadJob?.cancel()
                downloader?.close()
                isDownloading = false
                downloadedBytes = 0L
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // The job is cancelled and the downloader closed before the scope is cancelled, so no
        // coroutine keeps running after the service is gone.
        downloadJob?.cancel()
        downloader?.close()
        serviceScope.cancel()
    }
}
