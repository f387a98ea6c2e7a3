/*
 * Handles a click on the onboarding screen by either starting or cancelling the model download,
 * each in a coroutine on the supplied scope. A started download reads its URL from modelUrl. When
 * the start succeeds, progress observation is handed to the view model's own scope. Cancelling
 * calls the downloader first and only then resets the onboarding state to the download prompt.
 */
package app.navigation

import androidx.lifecycle.viewModelScope
import app.downloader.ModelDownloader
import app.onboarding.OnboardingViewModel
import app.onboarding.OnboardingState.ModelDownloadPrompt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Where the model file is downloaded from. The system property model.url points a run at another
 * server, such as stubs/model-server on this machine.
 */
internal val modelUrl: String
    get() = System.getProperty("model.url")
        ?: "https://huggingface.co/example-user/example-model/resolve/main/example-model_3B_Q4_K_M.gguf?download=true"

/**
 * Click handler for the onboarding screen: action 0 starts the model
 * download, any other action cancels it.
 */
internal class NavigationClickAction(
    private val scope: CoroutineScope,
    private val downloader: ModelDownloader,
    private val viewModel: OnboardingViewModel,
    private val action: Int,
) : () -> Unit {
    override fun invoke() {
        // Only the value 0 starts a download; every other value, including negative ones, takes
        // the cancel branch.
        when (action) {
            0 -> {
                println("AppNavigation: [OnboardingScreen] Download button clicked")
                scope.launch {
                    println("AppNavigation: [Download] Starting download...")

                    // modelUrl is a getter, so the model.url property is read again on each click
                    // and a change to it applies to the next download.
                    val url = modelUrl

                    // A failed start is only logged; the onboarding state is left as it was.
                    downloader.startDownload(url)
                        .onSuccess {
                            println("AppNavigation: [Download] ✓ Download started successfully")
                            println("╔${"═".repeat(55)}╗")
                            println("║ OnboardingViewModel: onModelDownloadStarted() called  ║")
                            println("║ Previous state: ${viewModel.onboardingState.value}")
                            println("╚${"═".repeat(55)}╝")

                            // Observation runs in viewModelScope rather than the click's scope, so
                            // it lives as long as the view model does.
                            viewModel.viewModelScope.launch {
                                viewModel.observeDownloadProgress()
                            }
                        }
                        .onFailure { error ->
                            println("AppNavigation: [Download] ✗ Download failed: ${error.message}")
                        }
                }
            }
            else -> {
                println("AppNavigation: [OnboardingScreen] Cancel button clicked")
                scope.launch {
                    println("AppNavigation: [Download] Cancelling download...")
                    // The state is reset only after cancelDownload returns.
                    downloader.cancelDownload()

                    println("OnboardingViewModel: onModelDownloadCancelled() called")
                    viewModel.onboardingState.value = ModelDownloadPrompt
                    println("OnboardingViewModel: State changed to: ${viewModel.onboardingState.value}")
                    println("AppNavigation: [Download] Download cancelled")
                }
            }
        }
    }
}
