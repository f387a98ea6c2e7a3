/*
 * Chooses the first screen after the splash and starts loading the inference engine in the
 * background. resolve first asks checkForceUpdate whether an update is required and stops at
 * UpdateRequired if so. Otherwise, when the model file verifies, it launches engine initialization
 * with a prompt from buildPrompt and the stored user name. After a 2-second delay it re-reads the
 * model status and the stored flags and writes a Screen into startupState. The private fields only
 * record what the current resolve run has read.
 */
package app.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import app.chat.PreferenceFlow
import app.chat.DataStorePreferencesRepository
import app.di.AppContextHolder
import app.downloader.ModelDownloader
import app.onboarding.OnboardingViewModel
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Decides the first screen after the splash by writing one Screen into startupState; it
 * never returns a value.
 */
internal class StartupScreenResolver(
    private val context: Context,
    private val modelDownloader: ModelDownloader,
    private val preferencesStore: DataStorePreferencesRepository,
    private val scope: CoroutineScope,
    private val onboardingViewModel: OnboardingViewModel,
    private val startupState: MutableState<Screen?>
) {
    /**
     * Overwritten on every resolve run; nothing outside resolve reads these values.
     */
    private var forceUpdate: Boolean = false
    private var modelDownloaded: Boolean = false
    private var inferenceEngine: LlamaCppInferenceEngine? = null
    private var hasName: Boolean = false
    private var onboardingComplete: Boolean = false
    private var signedIn: Boolean = false
    private var phoneDone: Boolean = false

    suspend fun resolve() {
        println("=======================================================================")
        println("AppNavigation: LaunchedEffect started - Initial setup & Version Check")
        println("=======================================================================")


        // checkForceUpdate yields false when offline, on a timeout or on any exception, so only a
        // positive answer from the repository blocks the app.
        forceUpdate = checkForceUpdate()
        if (forceUpdate) {
            println("AppNavigation: Update is required! Showing Force Update screen.")
           startupState.value = Screen.UpdateRequired
            return
        }

            try {
                try {
                    // Runs before the splash delay so that engine loading can overlap the 2-second
                    // wait.
                    modelDownloaded = modelDownloader.verifyModelFile()

                    if (modelDownloaded) {
                        println("AppNavigation: [ModelPreload] Model downloaded, initializing...")

                        val engine =
                            AppContextHolder.inferenceEngine.value
                        inferenceEngine = engine


                        // Get user's real name from preferences
                        val userName =
                            PreferenceFlow<String?>(preferencesStore.dataStore.data, 3)
                                .first() ?: "there"

                        // Preload the system prompt in the background
                        val prefilledPrompt =
                            buildPrompt(
                                userName
                            )


                        // launch does not wait: resolve carries on at once, and an exception
                        // thrown inside this block is not caught by the surrounding try, because
                        // the block runs in its own coroutine.
                        scope.launch(Dispatchers.IO, block = {
                            // Load the model with this session's system prompt
                            engine.initialize(modelDownloader.getModelPath(), prefilledPrompt)
                        })
                    }



                } catch (e: Throwable) {
                    // A preload failure is only logged, and screen resolution continues.
                    println("AppNavigation: [ModelPreload] ❌ Exception during preload: ${e.message}")
                }
            } finally {

                // The launched coroutine keeps its own reference through the local engine, so
                // clearing this field does not stop initialization.
                inferenceEngine = null

            }

        // Splash screen duration
        delay(2000)
        println("AppNavigation: Splash duration completed (2s)")

        // Verified again, so the route reflects the file state after the delay.
        try {
            // Check model status
            modelDownloaded = modelDownloader.verifyModelFile()

            // Check if user has a name
            val userName = PreferenceFlow<String?>(
                preferencesStore.dataStore.data, 3
            ).first()
            // A blank name counts as no name.
            hasName = !userName.isNullOrBlank()
            onboardingComplete = preferencesStore.readOnboardingComplete()
            signedIn = AppContextHolder.repository.isLoggedIn()
            phoneDone =
                PreferenceFlow<Boolean>(preferencesStore.dataStore.data, 6).first()
            println("AppNavigation: Onboarding complete: $onboardingComplete, Signed in: $signedIn, Phone done: $phoneDone, Has Name: $hasName, Model Downloaded: $modelDownloaded")

            // If the user has a name and the model but no onboarding flag, persist the flag
            if (!onboardingComplete && hasName && modelDownloaded) {
                // Example: name "Sam", model present, flag false. The flag is written as true and
                // re-read, so the else branch below routes to Chat.
                preferencesStore.setOnboardingComplete(true)
            }

            // Refresh local state after potential write
            onboardingComplete = preferencesStore.readOnboardingComplete()
            
            // Not onboarded: LOGIN when signed out, the intro until the phone step is done,
            // MODEL_DOWNLOAD with a name, NAME_INPUT without one.
            if (!onboardingComplete && (!hasName || !modelDownloaded)) {
                // Example: signed in, phone step done, no name gives Onboarding; signed in, phone
                // step done, with a name but no model gives ModelDownload.
                if (!signedIn) {
                    startupState.value = Screen.Login
                } else if (!phoneDone) {
                    startupState.value = Screen.IntroVideo
                } else {
                    if (hasName) {
                        startupState.value = Screen.ModelDownload
                        onboardingViewModel.showModelDownloadPrompt()
                    } else {
                        startupState.value = Screen.Onboarding
                    }
                }
            } else {
                // Already onboarded or should be considered onboarded
                if (modelDownloaded) {
                    // Reached when onboarding is complete, or when a name and a model are both
                    // present.
                    startupState.value = Screen.Chat
                } else {
                   // Example: onboarding is complete but the model file no longer verifies, so the
                   // user is sent back to download it.
                   startupState.value = Screen.ModelDownload
                    onboardingViewModel.showModelDownloadPrompt()
                }
            }
        } catch (e: Throwable) {
            // Any failure while reading state or choosing a route ends on Login, even if a screen
            // was already written.
            println("AppNavigation: Error resolving startup screen, fallback to Login: ${e.message}")
            startupState.value = Screen.Login
        }
    }

    private suspend fun checkForceUpdate(): Boolean {
        return try {
            // withTimeoutOrNull returns null after 3000 ms, and the elvis turns that into false.
            if (isInternetAvailable(context)) {
                withTimeoutOrNull(3000) {
                    AppContextHolder.repository.isUpdateRequired()
                } ?: false
            } else {
                println("AppNavigation: No internet available. Skipping version check.")
                false
            }
        } catch (e: Throwable) {
            println("AppNavigation: Version check failed safely: ${e.message}")
            false
        }
    }

    /**
     * The name is inserted twice. When no name is stored, resolve passes "there" instead.
     */
    private fun buildPrompt(userName: String): String {
        return """
            You are a loving and playful girlfriend.
            You are talking to your boyfriend, whose real name is $userName.
            ask open ended questions often.
            Keep replies conversational and adapt your tone to $userName.
        """.trimIndent()
    }

}
