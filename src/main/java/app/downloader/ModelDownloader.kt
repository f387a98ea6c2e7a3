package app.downloader

import app.downloadstate.DownloadState
import kotlinx.coroutines.flow.StateFlow

/** Downloads the model file and tells whether a valid one is on disk. */
interface ModelDownloader {
    suspend fun startDownload(modelUrl: String): Result<Unit>
    suspend fun cancelDownload()
    fun getState(): StateFlow<DownloadState>
    suspend fun verifyModelFile(): Boolean
    fun getModelPath(): String
}
