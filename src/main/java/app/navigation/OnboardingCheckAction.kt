package app.navigation

import app.chat.PreferenceFlow
import app.chat.DataStorePreferencesRepository
import app.download.ModelDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import w0.a1_2

/**
 * Sets the startup download state once per call from the stored flags and whether the model file
 * is present.
 */
internal class OnboardingCheckAction(
    val scope: CoroutineScope,
    val preferences: DataStorePreferencesRepository,
    val downloader: ModelDownloader,
    val state: a1_2<DownloadState>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val preferenceHasDownloaded = preferences.readHasDownloaded()
            val fileExists = downloader.isAvailable()
            // Onboarding flag read from the stored preferences
            val userHasOnboarded = PreferenceFlow<Boolean>(preferences.dataStore.data, 6)
                .first() as Boolean

            // Downloaded before and the file is present
            if (preferenceHasDownloaded && fileExists) {
                // This check comes first, so a stored download with its file present counts as
                // ready even when onboarding is not recorded.
                state.value = DownloadState.Ready
            }
            // Not onboarded yet
            else if (!userHasOnboarded) {
                // When the file is missing, not being onboarded takes priority over the download
                // flag.
                state.value = DownloadState.Missing
            }
            // Onboarded but never downloaded
            else if (!preferenceHasDownloaded) {
                state.value = DownloadState.NeedsDownload
            }
            // Downloaded before but the file is missing
            else {
                state.value = DownloadState.Downloaded
            }
        }
    }
}
