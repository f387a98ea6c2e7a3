package app.downloadstate

/** The state of the model file download. */
sealed class DownloadState

object DownloadIdle : DownloadState()

/** A part file is on disk from an earlier download. */
object DownloadPartial : DownloadState()

data class DownloadProgress(val downloadedBytes: Long, val totalBytes: Long, val progress: Float) : DownloadState()

object DownloadVerifying : DownloadState()

object DownloadComplete : DownloadState()

data class DownloadFailed(val message: String, val canRetry: Boolean) : DownloadState()
