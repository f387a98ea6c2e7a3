package app.onboarding

import app.navigation.Screen

/**
 * The steps of onboarding: the intro video with its phone step, the first name, the model download
 * prompt. targetScreen is the screen a step needs when it differs from the one it starts on.
 */
sealed class OnboardingState {
    open val targetScreen: Screen? get() = null
    val isComplete: Boolean get() = this is OnboardingComplete

    object VideoPlaying : OnboardingState()
    object PhoneInput : OnboardingState()
    data class PhoneConfirmation(val phone: String) : OnboardingState()
    object IntroResuming : OnboardingState()

    object EnterFirstName : OnboardingState() {
        override val targetScreen get() = Screen.Onboarding
    }

    data class SubmittingFirstName(val name: String) : OnboardingState() {
        override val targetScreen get() = Screen.Onboarding
    }

    object ModelDownloadPrompt : OnboardingState() {
        override val targetScreen get() = Screen.Onboarding
    }

    object OnboardingComplete : OnboardingState()
}
