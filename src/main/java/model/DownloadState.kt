package model

/** The chat's model status, as the chat screen shows it. */
sealed class DownloadState {
    object NotInitialized : DownloadState()
    object NeedsDownload : DownloadState()
    object Loading : DownloadState()
    object Finished : DownloadState()
    data class Error(val message: String, val canRetry: Boolean = true) : DownloadState()
}
