package app.core.tasks

import androidx.compose.runtime.MutableState
import app.onboarding.OnboardingState
import app.onboarding.OnboardingState.OnboardingComplete
import app.onboarding.OnboardingViewModel
import app.download.ModelDownloader
import app.navigation.Screen

/**
 * The navigation host's model checks, cut out of AppCoroutineBlock (its methods 19 and 21): they
 * need the model downloader, and stay out of the build until it compiles.
 */
class NavigationBlock {
    suspend fun checkModelDownloaded(
        downloader: ModelDownloader,
        viewModel: OnboardingViewModel,
        state: MutableState<Screen>
    ) {
        val modelExists = downloader.isDownloaded()
        println("AppNavigation: [ChatScreen] Model downloaded check: $modelExists")
        // A missing model sends navigation to onboarding and resets the onboarding flow.
        if (!modelExists) {
            println("AppNavigation: [ChatScreen] Navigating to Onboarding screen for download")
            state.value = Screen.Onboarding
            viewModel.reset()
        } else {
            println("AppNavigation: [ChatScreen] Model already downloaded")
        }
    }

    suspend fun navigateWhenReady(
        downloader: ModelDownloader,
        current: MutableState<OnboardingState>,
        state: MutableState<Screen>
    ) {
        // Navigates to chat only when onboarding is complete and the model is on disk. Otherwise
        // the state is left unchanged.
        if (current.value !is OnboardingComplete) return
        val modelExists = downloader.isDownloaded()
        if (modelExists) {
            println("AppNavigation: [Transition] Onboarding complete and model ready, navigating to Chat")
            state.value = Screen.Chat
        }
    }

}
