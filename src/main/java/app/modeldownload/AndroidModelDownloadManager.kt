/*
 * Tracks a model file download run by a separate Android service and exposes it as a StateFlow of
 * DownloadState. startDownload checks free space, starts ModelDownloadService writing a .part file
 * under filesDir/models, then launches a coroutine that reads the service's static fields every
 * 500 ms. When the service stops, the loop reports its error, or commits, verifies and cleans up
 * the part file, or falls back to re-reading file state. cancelDownload sends a cancel intent,
 * stops polling, deletes the part file and resets to idle. Saved download progress is updated
 * while polling and reset to zero on success or cancel.
 */
package app.modeldownload

import android.content.Context
import android.content.Intent

import app.downloader.ModelDownloader

import app.downloadstate.DownloadComplete
import app.downloadstate.DownloadFailed
import app.downloadstate.DownloadIdle
import app.downloadstate.DownloadPartial
import app.downloadstate.DownloadProgress
import app.downloadstate.DownloadState
import app.downloadstate.DownloadVerifying

import app.model.ModelFileCheck

import app.chat.DataStorePreferencesRepository

import com.lorvevia.offlineaigirlfriend.service.ModelDownloadService

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Android implementation of ModelDownloader using ModelDownloadService
 * Manages model file download, verification, and state tracking
 */
class AndroidModelDownloadManager(
    private val context: Context,
    private val preferencesRepository: DataStorePreferencesRepository
) : ModelDownloader {

    /**
     * SupervisorJob keeps a failing polling job from cancelling the scope, so the init refresh and
     * later downloads can still launch on it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Starts at DownloadIdle until the init refresh replaces it with the state read from the
     * files.
     */
    private val _state = MutableStateFlow<DownloadState>(DownloadIdle)
    private val state: StateFlow<DownloadState> = _state.asStateFlow()

    /**
     * Holds the current polling coroutine; startDownload cancels the previous one before replacing
     * it, so only one loop writes state.
     */
    private var downloadJob: Job? = null

    init {
        // Check initial state on initialization
        scope.launch {
            // Runs asynchronously, so getState can briefly report DownloadIdle even when a valid
            // model file already exists.
            refreshStorageState()
        }
    }

    /**
     * Refresh the download state based on actual file state
     */
    private suspend fun refreshStorageState() {
        // A valid final file wins over any leftover part file; otherwise a part file larger than
        // zero gives DownloadPartial, and anything else gives DownloadIdle.
        val exists = withContext(Dispatchers.IO, ModelFileCheck.isModelFileValid(context))
        if (exists) {
            _state.value = DownloadComplete
        } else {
            val partialSize = withContext(Dispatchers.IO, ModelFileCheck.partFileSize(context))
            if (partialSize > 0) {
                _state.value = DownloadPartial
            } else {
                _state.value = DownloadIdle
            }
        }
    }

    /**
     * Start downloading the model
     */
    override suspend fun startDownload(modelUrl: String): Result<Unit> {
        return try {
            // Check storage space
            val hasSpace = withContext(Dispatchers.IO, ModelFileCheck.hasEnoughFreeSpace(context))
            // Fails before the service is started, so no part file is created and no polling
            // begins.
            if (!hasSpace) {
                _state.value = DownloadFailed("Not enough storage space. Need ~2.2 GB free.", false)
                return Result.failure(Exception("Insufficient storage"))
            }

            // This is the same directory getModelPath builds, and it is created here if missing.
            val modelsDir = File(context.filesDir, "models").apply {
                if (!exists()) mkdirs()
            }
            // The service writes to this .part name, which differs from the final name returned by
            // getModelPath; partFileSize and commitPartFile later inspect and finalize it.
            val outputPath = File(modelsDir, "Girlfriend_3B_Q4_K_M.gguf.part").absolutePath

            // Start the download service
            ModelDownloadService.startDownload(context, modelUrl, outputPath)

            // Start monitoring progress
            downloadJob?.cancel()
            downloadJob = scope.launch {
                // The first wait gives the service time to set isDownloading; checked too early,
                // the else branch could see a stopped service and end monitoring at once.
                delay(500)
                println("AndroidModelDownloadManager: Starting progress monitoring")

                while (isActive) {
                    if (ModelDownloadService.isDownloading) {
                        val downloadedBytes = ModelDownloadService.downloadedBytes
                        val totalBytes = ModelDownloadService.totalBytes

                        println("AndroidModelDownloadManager: Progress: $downloadedBytes / $totalBytes bytes")

                        // For example, 1,100,000,000 of 2,200,000,000 bytes gives 0.5; overshoot
                        // is clamped to 1, and an unknown total of 0 or less shows 0.
                        val progress = if (totalBytes > 0) {
                            (downloadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
                        } else {
                            0f
                        }

                        _state.value = DownloadProgress(
                            downloadedBytes = downloadedBytes,
                            totalBytes = totalBytes,
                            progress = progress
                        )

                        println("AndroidModelDownloadManager: Progress: ${(progress * 100).toInt()}%")
                        // Persisted on every tick, so the stored value follows the latest byte
                        // count.
                        preferencesRepository.updateLastDownloadProgress(downloadedBytes)
                    } else {
                        // Check if download failed
                        val error = ModelDownloadService.downloadError
                        // The error is checked before any file inspection, so a service failure is
                        // reported as retryable without touching the part file.
                        if (error != null) {
                            println("AndroidModelDownloadManager: Download error: $error")
                            _state.value = DownloadFailed(ModelDownloadService.downloadError ?: "Download failed", true)
                            break
                        }

                        // Service stopped, check if we completed
                        val partialSize = withContext(Dispatchers.IO, ModelFileCheck.partFileSize(context))
                        println("AndroidModelDownloadManager: Checking completion, partial size: $partialSize")

                        // A part file at 95% of the expected size counts as finished. For example,
                        // an expected 2,000,000,000 bytes gives a threshold of 1,900,000,000.
                        // isModelFileValid then decides whether the result is usable.
                        if (partialSize >= ModelFileCheck.EXPECTED_SIZE_BYTES * 0.95) {
                            println("AndroidModelDownloadManager: Download complete, verifying...")
                            // Shown while the part file is committed and checked.
                            _state.value = DownloadVerifying

                            // Finalize the file
                            val finalized = withContext(Dispatchers.IO, ModelFileCheck.commitPartFile(context))
                            if (finalized) {
                                println("AndroidModelDownloadManager: Finalized, verifying integrity...")

                                // Verify the file
                                val verified = withContext(Dispatchers.IO, ModelFileCheck.isModelFileValid(context))
                                if (verified) {
                                    println("AndroidModelDownloadManager: ✓ Model verified successfully!")
                                    _state.value = DownloadComplete
                                    // After success, the part file is removed and the saved
                                    // progress is reset to 0.
                                    withContext(Dispatchers.IO, ModelFileCheck.deletePartFile(context))

                                    preferencesRepository.updateLastDownloadProgress(0)
                                } else {
                                    println("AndroidModelDownloadManager: ✗ Verification failed - corrupt file")
                                    // Marked retryable so the caller can offer another attempt.
                                    _state.value = DownloadFailed("Model verification failed. Please try again.", true)
                                }
                            } else {
                                println("AndroidModelDownloadManager: ✗ Failed to finalize download")
                                _state.value = DownloadFailed("Failed to finalize download", true)
                            }
                            break
                        } else {
                            // Stopped short without an error: the state is read from the files
                            refreshStorageState()
                            break
                        }
                    }

                    // Poll interval between reads of the service's fields.
                    delay(500)
                }

                println("AndroidModelDownloadManager: Progress monitoring stopped")
            }

            Result.success(Unit)
        } catch (e: Exception) {
            // Exceptions from the space check, directory setup or service start end here as a
            // retryable failure, and they are also returned as Result.failure.
            _state.value = DownloadFailed(e.message ?: "Failed to start download", true)
            Result.failure(e)
        }
    }

    /**
     * Cancel ongoing download
     */
    override suspend fun cancelDownload() {
        val intent = Intent(context, ModelDownloadService::class.java).apply {
            // Cancellation is sent to the running service as an intent action rather than by
            // stopping it directly.
            action = "CANCEL_DOWNLOAD"
        }
        context.startService(intent)
        // Polling is cancelled so its later state writes do not replace the DownloadIdle set
        // below.
        downloadJob?.cancel()

        // Clear partial file
        withContext(Dispatchers.IO, ModelFileCheck.deletePartFile(context))
        preferencesRepository.updateLastDownloadProgress(0)

        // DownloadIdle is set last, after the part file is deleted and the saved progress is
        // reset.
        _state.value = DownloadIdle
    }

    /**
     * Get current download state
     */
    override fun getState(): StateFlow<DownloadState> = state

    /**
     * Verify if model file exists and is valid
     */
    override suspend fun verifyModelFile(): Boolean =
        withContext(Dispatchers.IO, ModelFileCheck.isModelFileValid(context))

    /**
     * Get the path where the model is stored
     */
    override fun getModelPath(): String {
        // Creating the directory is a side effect even of this read-only query.
        val modelsDir = File(context.filesDir, "models").apply {
            if (!exists()) mkdirs()
        }
        // This is the final name without the .part suffix that the service writes to during a
        // download.
        return File(modelsDir, "Girlfriend_3B_Q4_K_M.gguf").absolutePath
    }
}
