/*
 * Holds suspend routines that chat, onboarding and navigation code call: loading the model and
 * showing a greeting, loading stored user data and history, checking and authenticating a phone
 * number, picking a screen from the model file check, holding a flag back until six seconds after
 * a user message, and turning a chat history into role and content arrays for native generation.
 * The class has no fields; each method reads and writes the view models, MutableStates or engine
 * it is given. generateResponse and cleanupGeneration share the engine's generating flag, which is
 * set once the preconditions pass and cleared in the finally block.
 */
package app.core.tasks

import android.content.Intent
import android.util.Log
import model.AssetRef
import model.ChatMessage
import model.DownloadState
import model.Emotion
import app.onboarding.OnboardingState.PhoneInput
import app.onboarding.OnboardingState.IntroResuming
import app.onboarding.OnboardingState.PhoneConfirmation
import app.onboarding.OnboardingState.OnboardingComplete
import app.onboarding.OnboardingState
import model.Sender
import app.chat2.ChatUiState
import app.chat2.ChatViewModel
import app.di.AppContextHolder
import app.chat.PreferenceFlow
import assets.EmotionAssets
import app.inference.InferenceEngine
import app.lifecycle.GenerationLifecycleListener
import app.onboarding.OnboardingViewModel
import app.downloader.ModelDownloader
import app.navigation.Screen
import app.ai.GenerateReplyCoroutine
import androidx.compose.runtime.MutableState
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
import com.lorvevia.offlineaigirlfriend.service.InferenceService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class AppCoroutineBlock {

    /**
     * If the engine is already ready, it skips loading and goes straight to Finished and the
     * greeting. Otherwise it moves to Loading, builds a prompt that names the user twice, and
     * initializes. A failed Result and a thrown exception both end in an Error state with the flag
     * true, and neither shows the greeting.
     */
    suspend fun initializeModel(chat: ChatViewModel, message: String?, modelPath: String) {
        val engine: InferenceEngine = chat.inferenceEngine
        val uiState = chat.uiState
        try {
            if (engine.isReady()) {
                uiState.update { it.copy(modelState = DownloadState.Finished) }
                chat.showGreeting(message)
                return
            }
            uiState.update { it.copy(modelState = DownloadState.Loading) }
            // The name comes from the current uiState, so the prompt uses whatever loadUserData
            // stored, such as the "there" fallback when no name was saved.
            val userName = uiState.value.username
            // trimIndent removes the shared leading indentation and the blank first and last
            // lines, so the prompt starts at "You are".
            val systemPrompt = ("\n            You are a loving and playful girlfriend.\n            You are talking to your boyfriend, whose real name is " +
                    userName +
                    ".\n            ask open ended questions often.\n            Keep replies conversational and adapt your tone to " +
                    userName + ".\n        ").trimIndent()
            val result = engine.initialize(modelPath, systemPrompt)
            if (result.isSuccess) {
                uiState.update { it.copy(modelState = DownloadState.Finished) }
                chat.showGreeting(message)
                return
            }
            uiState.update {
                it.copy(modelState = DownloadState.Error(result.exceptionOrNull()?.message ?: "Unknown error", true))
            }
        } catch (e: Exception) {
            uiState.update { it.copy(modelState = DownloadState.Error(e.message ?: "Failed to initialize", true)) }
        }
    }

    /**
     * All three fields go into uiState in a single update, so the messages, the character and the
     * username appear together. On any exception only the error text is set and the earlier state
     * is kept.
     */
    suspend fun loadUserData(chat: ChatViewModel) {
        try {
            val username = PreferenceFlow<String?>(chat.preferences.dataStore.data, 3)
                .first() ?: "there"
            val character = AssetRef(
                Emotion.NEUTRAL,
                EmotionAssets.pickImage(Emotion.NEUTRAL, null),
                null,
                false,
                null
            )
            // The database read runs on Dispatchers.IO and does not block the caller's dispatcher.
            val dbHistory = withContext(Dispatchers.IO) { chat.chatDatabase.getAllMessages() }
            val messagesWithDateSeparators = chat.insertDateSeparators(dbHistory)
            chat.uiState.update {
                it.copy(messages = messagesWithDateSeparators, characterState = character, username = username)
            }
        } catch (e: Exception) {
            chat.uiState.update { it.copy(error = "Failed to load user data: ${e.message}") }
        }
    }

    /**
     * The loading flag is set first and cleared in finally, so it drops on every exit. A failed
     * check keeps the state as it was, a failed authentication or an exception goes back to
     * PhoneInput, and a success saves the phone flag and moves to IntroResuming.
     */
    suspend fun submitPhoneNumber(phone: String, viewModel: OnboardingViewModel) {
        viewModel.isLoading.value = true
        viewModel.errorMessage.value = null
        println("OnboardingViewModel: Loading started")

        try {
            if (phone.isBlank()) {
                println("OnboardingViewModel: Validation failed - blank phone")
                viewModel.errorMessage.value = "Please enter a phone number"
                viewModel.isLoading.value = false
                return
            } else if (phone.length < 10) {
                println("OnboardingViewModel: Validation failed - too short")
                viewModel.errorMessage.value = "Phone number seems too short"
                viewModel.isLoading.value = false
                return
            }

            // Set submitting phone state
            println("OnboardingViewModel: Setting state to PhoneConfirmation")
            viewModel.onboardingState.value = PhoneConfirmation(phone)

            // Call Firebase to authenticate user
            println("OnboardingViewModel: Calling Firebase repository")
            val preferencesData = viewModel.preferences.dataStore.data
            // Two stored values are read once from the same preferences data and passed with the
            // phone to authenticate.
            val email = PreferenceFlow<String?>(preferencesData, 0).first()
            val uid = PreferenceFlow<String?>(preferencesData, 2).first()
            val authResult = viewModel.authRepository.authenticate(
                phone,
                email,
                uid
            )
            println("OnboardingViewModel: Firebase result: ${authResult.isSuccess}")

            authResult.onFailure { error ->
                println("OnboardingViewModel: Auth failed")
                viewModel.errorMessage.value = error.message ?: "Failed to authenticate. Please try again."
                viewModel.onboardingState.value = PhoneInput
                // onFailure is inline, so this return leaves submitPhoneNumber itself; the finally
                // block still runs and clears the loading flag.
                return
            }

            viewModel.preferences.setPhone(true)
            println("OnboardingViewModel: Phone saved to preferences")
            println("OnboardingViewModel: Setting state to IntroResuming")
            viewModel.onboardingState.value = IntroResuming
            println("OnboardingViewModel: State is now: ${viewModel.onboardingState.value}")
        } catch (e: Exception) {
            println("OnboardingViewModel: Exception caught: ${e.message}")
            e.printStackTrace()
            viewModel.errorMessage.value = e.message ?: "An error occurred"
            viewModel.onboardingState.value = PhoneInput
        } finally {
            viewModel.isLoading.value = false
            println("OnboardingViewModel: Loading finished")
        }
    }

    /**
     * The outcome is only logged, and every Throwable is caught here, so the caller gets no result
     * and nothing is rethrown.
     */
    suspend fun preloadModelAsync(
        engine: InferenceEngine,
        modelPath: String,
        config: String
    ) {
        try {
            engine.initialize(modelPath, config)
                .onSuccess {
                    println("AppNavigation: [ModelPreload] ✅ Model initialized successfully")
                }
                .onFailure { error ->
                    println("AppNavigation: [ModelPreload] ❌ Model initialization failed: ${error.message}")
                }
        } catch (e: Throwable) {
            println("AppNavigation: [ModelPreload] ❌ Async init error: ${e.message}")
        }
    }

    /**
     * If the model file is missing, the screen switches to Onboarding and the onboarding view
     * model is reset. If the file exists, the screen is left as it is.
     */
    suspend fun checkModelDownloaded(
        downloader: ModelDownloader,
        viewModel: OnboardingViewModel,
        state: MutableState<Screen>
    ) {
        val modelExists = downloader.verifyModelFile()
        println("AppNavigation: [ChatScreen] Model downloaded check: $modelExists")
        if (!modelExists) {
            println("AppNavigation: [ChatScreen] Navigating to Onboarding screen for download")
            state.value = Screen.Onboarding
            viewModel.reset()
        } else {
            println("AppNavigation: [ChatScreen] Model already downloaded")
        }
    }

    /**
     * Navigation to Chat needs both a completed onboarding and a verified model file. If either is
     * missing, the screen state is left unchanged.
     */
    suspend fun navigateWhenReady(
        downloader: ModelDownloader,
        current: MutableState<OnboardingState>,
        state: MutableState<Screen>
    ) {
        if (current.value !is OnboardingComplete) return
        val modelExists = downloader.verifyModelFile()
        if (modelExists) {
            println("AppNavigation: [Transition] Onboarding complete and model ready, navigating to Chat")
            state.value = Screen.Chat
        }
    }

    /**
     * When no generation is running, the flag is cleared at once. A last message from the
     * assistant, or no last message, sets the flag without waiting. A user message 6000 ms or
     * older also needs no wait.
     */
    suspend fun enforceMinimumDelay(chat: ChatUiState, last: ChatMessage?, state: MutableState<Boolean>) {
        if (!chat.isGenerating) {
            state.value = false
        } else {
            // If user sent a message less than 6 seconds ago, delay
            if (last != null && last.sender == Sender.USER) {
                // last.timestamp is compared with currentTimeMillis, so it is taken as epoch
                // milliseconds. For example, a user message sent 2500 ms ago means a wait of 3500
                // ms before the flag is set.
                val elapsed = System.currentTimeMillis() - last.timestamp
                if (elapsed < 6000) {
                    delay(6000 - elapsed)
                }
            }

            state.value = true
        }
    }

    /**
     * Waits for any model load, checks that the model is ready, that the history is not empty and
     * that no other generation is running, then merges the history into alternating turns. The
     * reply is produced by GenerateReplyCoroutine on Dispatchers.IO and emitted once. Any
     * exception is logged and rethrown unchanged.
     */
    suspend fun generateResponse(
        collector: FlowCollector<String>,
        engine: LlamaCppInferenceEngine,
        messages: List<ChatMessage>
    ) {
        var started = false
        try {
            // Wait until a running model load has finished
            while (engine.loadingModel) {
                // Polls every 100 ms, so this call waits for as long as a load stays in progress.
                delay(100L)
            }
            if (!engine.modelReady) {
                throw IllegalStateException("Model not loaded. Call initialize() first.")
            }
            if (messages.isEmpty()) {
                throw IllegalArgumentException("Messages list cannot be empty")
            }
            if (engine.generating) {
                throw IllegalStateException("Generation already in progress. Cancel current generation first.")
            }
            // Cleared again in cleanupGeneration, which the finally block runs on every exit from
            // here on; the precondition throws above leave a running generation's flag and service.
            engine.generating = true
            started = true

            try {
                GenerationLifecycleListener.onGenerationStarted()
                Log.i("LlamaCppInference", "Notified lifecycle listener: generation started")
            } catch (e: Exception) {
                Log.w("LlamaCppInference", "Lifecycle listener error on start: ${e.message}")
            }

            Log.i("LlamaCppInference", "Generating response for ${messages.size} messages")

            // Merge consecutive messages of the same role; system messages are skipped
            val roles = ArrayList<String>()
            val contents = ArrayList<String>()
            var current = ""
            // Starting at "user" lets a leading user message fill the empty buffer instead of
            // adding an empty turn.
            var currentRole = "user"
            for (message in messages) {
                val sender = message.sender
                if (sender != Sender.SYSTEM) {
                    val role = if (sender == Sender.USER) "user" else "assistant"
                    // A history that opens with an assistant message gets a placeholder user turn
                    // first, so the turns still begin with a user.
                    if (roles.isEmpty() && current.length == 0 && role == "assistant") {
                        roles.add("user")
                        contents.add("(User opened the chat)")
                        currentRole = "assistant"
                    }
                    if (role == currentRole) {
                        current = if (current.length == 0) message.text else current + "\n\n" + message.text
                    } else {
                        // A buffer with no text is not added as a turn, so messages with empty
                        // text disappear at the change of role.
                        if (current.length > 0) {
                            roles.add(currentRole)
                            contents.add(current)
                        }
                        current = message.text
                        currentRole = role
                    }
                }
            }
            // Adds the last buffered turn, because the loop only adds a turn when the role
            // changes.
            if (current.length > 0) {
                roles.add(currentRole)
                contents.add(current)
            }

            // The system prompt goes into the first user turn
            if (roles.isNotEmpty() && roles[0] == "user") {
                contents[0] = engine.systemPrompt + "\n\n" + contents[0]
            } else {
                roles.add(0, "user")
                contents.add(0, engine.systemPrompt)
            }

            val roleArray = roles.toTypedArray()
            val contentArray = contents.toTypedArray()
            val response = withContext(
                Dispatchers.IO,
                GenerateReplyCoroutine(engine, roleArray, contentArray, messages)
            ) as String?
            if (response == null) {
                throw RuntimeException("Native generation returned null")
            }
            if (response.length == 0) {
                Log.w("LlamaCppInference", "Generation was cancelled or produced empty response")
            } else {
                Log.i("LlamaCppInference", "Generated ${response.length} characters")
            }
            collector.emit(response)
        } catch (e: Exception) {
            Log.e("LlamaCppInference", "Generation failed", e)
            throw e
        } finally {
            // Only the call that set the generating flag clears it and stops the service.
            if (started) cleanupGeneration(engine)
        }
    }

    private fun cleanupGeneration(engine: LlamaCppInferenceEngine) {
        // Cleared before the try, so an error while stopping the service cannot leave the flag
        // set.
        engine.generating = false

        try {
            // Stop foreground service
            val context = AppContextHolder.applicationContext
            // The service is only stopped while it reports itself running, and any exception is
            // only logged.
            if (InferenceService.isRunning) {
                context.stopService(Intent(context, InferenceService::class.java))
            }
            Log.i("LlamaCppInference", "Notified lifecycle listener: generation finished")
        } catch (e: Exception) {
            Log.w("LlamaCppInference", "Lifecycle listener error on finish: ${e.message}")
        }
    }
}
