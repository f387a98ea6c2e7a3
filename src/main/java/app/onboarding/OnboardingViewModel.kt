package app.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.AuthRepository
import app.chat.CoroutineTask
import app.chat.DataStorePreferencesRepository
import app.core.tasks.AppCoroutineBlock
import app.di.AppContextHolder
import app.dispatch.MultiBodyCoroutine
import app.downloadstate.DownloadComplete
import app.downloadstate.DownloadState
import app.onboarding.OnboardingState.EnterFirstName
import app.onboarding.OnboardingState.ModelDownloadPrompt
import app.onboarding.OnboardingState.OnboardingComplete
import app.onboarding.OnboardingState.PhoneInput
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The onboarding steps: the intro video with its phone step, the first name and the model
 * download. The steps' bodies are AppCoroutineBlock.submitPhoneNumber, CoroutineTask case 6 and
 * MultiBodyCoroutine kind 5.
 */
class OnboardingViewModel : ViewModel() {
    val preferences: DataStorePreferencesRepository = AppContextHolder.preferencesRepository.value
    val authRepository: AuthRepository = AppContextHolder.authRepository.value

    val onboardingState = MutableStateFlow<OnboardingState>(OnboardingState.VideoPlaying)
    val isLoading = MutableStateFlow(false)
    val errorMessage = MutableStateFlow<String?>(null)

    /**
     * A download that completes while the prompt waits completes onboarding, also one started
     * before the activity was recreated, whose observer ([observeDownloadProgress]) is gone.
     */
    fun onStateChanged(state: OnboardingState, downloadState: DownloadState) {
        println("OnboardingViewModel: onStateChanged($state, $downloadState)")
        if (state == ModelDownloadPrompt && downloadState == DownloadComplete) {
            viewModelScope.launch { onModelDownloadCompleted() }
        }
    }

    /** The video paused for the phone step. */
    fun onVideoPausePointReached() {
        onboardingState.value = PhoneInput
    }

    /** The video ended: the first-name step follows. */
    fun onVideoCompleted() {
        onboardingState.value = EnterFirstName
    }

    fun onPhoneSubmitted(phone: String) {
        println("OnboardingViewModel: onPhoneSubmitted called with: $phone")
        viewModelScope.launch { AppCoroutineBlock().submitPhoneNumber(phone, this@OnboardingViewModel) }
    }

    fun onFirstNameSubmitted(name: String) {
        println("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
        println("\u2551 OnboardingViewModel: onFirstNameSubmitted() called    \u2551")
        println("\u2551 Name: '$name'")
        println("\u2551 Previous state: ${onboardingState.value}")
        println("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")
        viewModelScope.launch { CoroutineTask(6, this@OnboardingViewModel, name)(this) }
    }

    /** Waits for the download to complete, then completes onboarding. */
    suspend fun observeDownloadProgress() {
        AppContextHolder.provideModelDownloader(preferences).getState().first { it == DownloadComplete }
        onModelDownloadCompleted()
    }

    private var completing = false

    /** Completes onboarding once, though the observer and onStateChanged may both ask. */
    suspend fun onModelDownloadCompleted() {
        if (completing || onboardingState.value == OnboardingComplete) return
        completing = true
        try {
            MultiBodyCoroutine(5, this).run(null)
        } finally {
            completing = false
        }
    }

    /** The chat asked for the model download: back to the download prompt. */
    fun onChatAction() {
        onboardingState.value = ModelDownloadPrompt
    }

    /** The model is missing: back to the download prompt, with no error or loading left over. */
    fun reset() {
        isLoading.value = false
        errorMessage.value = null
        onboardingState.value = ModelDownloadPrompt
    }

    /** The name is known but the model is missing: the download prompt. */
    fun showModelDownloadPrompt() {
        onboardingState.value = ModelDownloadPrompt
    }
}
