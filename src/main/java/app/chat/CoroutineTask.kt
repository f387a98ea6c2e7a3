/*
 * Runs one of four suspend bodies picked by an integer case: storing a chat message in the
 * "messages" table, sending a user message and streaming the model's reply, checking and saving an
 * onboarding first name, or releasing the inference engine and ending the process. Both arguments
 * are untyped and cast inside each body, so the caller must pair caseId with matching argument
 * types or a ClassCastException follows. The bodies share no state with each other; each one reads
 * and writes only the view model, database or service passed in.
 */
package app.chat

import android.content.ContentValues
import android.os.Process
import android.util.Log
import com.lorvevia.offlineaigirlfriend.service.InferenceService
import app.di.AppContextHolder
import app.onboarding.OnboardingState.EnterFirstName
import app.onboarding.OnboardingState.ModelDownloadPrompt
import app.onboarding.OnboardingState.OnboardingComplete
import app.onboarding.OnboardingState.SubmittingFirstName
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import model.ChatMessage
import model.Sender
import app.onboarding.OnboardingViewModel
import app.chat2.ChatViewModel
import app.chat2.ResponseCollector

/**
 * Runs one of several coroutine bodies chosen by [caseId]; [firstArg] and [secondArg]
 * hold the values that body works on.
 */
class CoroutineTask(
    private val caseId: Int,
    private val firstArg: Any?,
    private val secondArg: Any?,
) {

    /**
     * Any other caseId (the library's cases, set aside) runs nothing.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? = when (caseId) {
        // Expects firstArg to be a ChatDatabase and secondArg a ChatMessage.
        0 -> saveMessage()
        5 -> sendMessage()
        6 -> submitFirstName()
        7 -> releaseModel()
        else -> null
    }

    /**
     * The insert runs on the caller's dispatcher; only the change notification is moved to
     * Dispatchers.IO.
     */
    suspend fun saveMessage() {
        val chatDatabase = firstArg as ChatDatabase
        val writableDatabase = chatDatabase.writableDatabase
        val message = ContentValues()
        val chatMessage = secondArg as ChatMessage
        message.put("id", chatMessage.id)
        message.put("content", chatMessage.text)
        message.put("sender", chatMessage.sender.name)
        message.put("timestamp", chatMessage.timestamp)
        // A null emotion is stored as SQL NULL, not as a name.
        message.put("emotion", chatMessage.emotion?.name)
        message.put("imagePath", chatMessage.imagePath)
        // The boolean is stored as the integer 1 or 0.
        message.put("isLockedImage", if (chatMessage.isLockedImage) 1 else 0)
        writableDatabase.insert("messages", null, message)
        // The notification comes after the insert, so observers that re-read the table see the new
        // row.
        withContext(Dispatchers.IO) { chatDatabase.notifyMessagesChanged() }
    }

    /**
     * Expects firstArg to be the input text and secondArg a ChatViewModel.
     */
    suspend fun sendMessage() {
        val input = firstArg as String
        val chatViewModel = secondArg as ChatViewModel
        val uiState = chatViewModel.uiState
        try {
            chatViewModel.sendMessage(ChatMessage(text = input, sender = Sender.USER))
            // The input box is cleared and the generating flag set before the reply streams, so
            // the UI shows progress at once.
            uiState.update { it.copy(currentInput = "", isGenerating = true) }
            val emotion = uiState.value.characterState.emotion
            val typingAnimation = "all_assets/typing/" + emotion.folder
            uiState.update { it.copy(characterState = it.characterState.copy(isTyping = true, typingPath = typingAnimation)) }
            // Only messages of the current session, at most the last 24, go to the model
            val sessionMessages = uiState.value.messages.filter { it.timestamp >= chatViewModel.startTime }
            // For example, 30 session messages keep only the last 24, dropping the oldest 6; 10
            // messages are all kept.
            val history = if (sessionMessages.size > 24) sessionMessages.takeLast(24) else sessionMessages
            // collect suspends until the reply flow completes, and each emitted value goes to the
            // ResponseCollector.
            chatViewModel.inferenceEngine.generateResponse(history).collect(ResponseCollector(emotion, chatViewModel, input, 0))
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so it reaches the coroutine instead of showing up as an
            // error message.
            throw exception
        } catch (exception: Exception) {
            // Any other failure clears the generating and typing flags and shows the error text;
            // the input stays cleared.
            uiState.update {
                it.copy(
                    isGenerating = false,
                    characterState = it.characterState.copy(isTyping = false, typingPath = null),
                    error = "Failed to generate response: ${exception.message}",
                )
            }
        }
    }

    /**
     * Expects firstArg to be an OnboardingViewModel and secondArg the entered name.
     */
    suspend fun submitFirstName() {
        val viewModel = firstArg as OnboardingViewModel
        val name = secondArg as String
        try {
            viewModel.isLoading.value = true
            viewModel.errorMessage.value = null
            println("OnboardingViewModel: [FirstName] Loading started")
            if (name.isBlank()) {
                println("OnboardingViewModel: [FirstName] Validation failed - blank name")
                viewModel.errorMessage.value = "Please enter your name"
                viewModel.isLoading.value = false
                // The finally block still runs on these early returns.
                return
            }
            // Length is checked on the untrimmed name, so " a" passes with length 2 and is then
            // saved as "a".
            if (name.length < 2) {
                println("OnboardingViewModel: [FirstName] Validation failed - name too short")
                viewModel.errorMessage.value = "Name seems too short"
                viewModel.isLoading.value = false
                return
            }
            println("OnboardingViewModel: [FirstName] Validation passed")
            viewModel.onboardingState.value = SubmittingFirstName(name)
            println("OnboardingViewModel: [FirstName] State changed to SubmittingFirstName")
            println("OnboardingViewModel: [FirstName] Saving username to preferences...")
            viewModel.preferences.saveUsername(name.trim())
            println("OnboardingViewModel: [FirstName] Username saved successfully")
            // A missing model file leads to the download prompt; an existing file marks the model
            // as downloaded and completes onboarding.
            val modelExists = AppContextHolder.provideModelDownloader(viewModel.preferences).verifyModelFile()
            if (!modelExists) {
                println("OnboardingViewModel: [FirstName] Model not found, showing download prompt")
                viewModel.onboardingState.value = ModelDownloadPrompt
            } else {
                println("OnboardingViewModel: [FirstName] Model already exists, skipping download")
                viewModel.preferences.setModelDownloaded(true)
                viewModel.onboardingState.value = OnboardingComplete
            }
            println("OnboardingViewModel: [FirstName] State changed to: " + viewModel.onboardingState.value)
        } catch (exception: Exception) {
            println("OnboardingViewModel: [FirstName] Exception: " + exception.message)
            exception.printStackTrace()
            viewModel.errorMessage.value = exception.message ?: "Failed to save name"
            // Any exception sends the flow back to name entry, with a fallback message when the
            // exception has none.
            viewModel.onboardingState.value = EnterFirstName
        } finally {
            viewModel.isLoading.value = false
            println("OnboardingViewModel: [FirstName] Loading finished")
        }
    }

    /**
     * Only secondArg, an InferenceService, is used here; firstArg is ignored.
     */
    suspend fun releaseModel() {
        val inferenceService = secondArg as InferenceService
        try {
            val engine = AppContextHolder.inferenceEngine.value
            // Generation is cancelled before the engine is released.
            engine.cancelGeneration()
            engine.release()
        } catch (exception: Exception) {
            Log.e("InferenceService", "Failed to release model on task removed", exception)
        } finally {
            // These steps run even when releasing fails; killing the process ends execution here.
            inferenceService.stopSelf()
            Process.killProcess(Process.myPid())
        }
    }
}
