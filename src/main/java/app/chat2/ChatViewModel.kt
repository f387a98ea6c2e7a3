/*
 * Holds the chat screen's state in one MutableStateFlow, exposed read-only as state, and changes
 * it only through copy updates. Greetings and typed input both reach the message list through
 * sendMessage. sendMessage stores the message on the IO dispatcher, then rebuilds the list with
 * date separators. isGenerating acts as a guard: showGreeting and sendInput do nothing while it is
 * set, and showGreeting clears it before sending any follow-up message. Model loading, user data
 * loading and release on clearing are handed to helper objects launched in viewModelScope.
 */
package app.chat2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.ChatDatabase
import app.chat.DataStorePreferencesRepository
import app.chat.CoroutineTask
import app.chat.PreferenceFlow
import app.core.tasks.AppCoroutineBlock
import app.dispatch.MultiBodyCoroutine
import assets.EmotionAssets
import app.di.AppContextHolder
import app.inference.InferenceEngine
import intent.ImageIntentMatcher
import intent.IntentTable
import model.AssetRef
import model.ChatMessage
import model.DownloadState
import model.Emotion
import model.Sender
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatViewModel : ViewModel() {

    val preferences: DataStorePreferencesRepository = AppContextHolder.preferencesRepository.value
    val inferenceEngine: InferenceEngine = AppContextHolder.inferenceEngine.value
    val chatDatabase: ChatDatabase = AppContextHolder.chatDatabaseRepository.value

    /**
     * The chat starts with no messages and nothing generating. The character is neutral on
     * photo-1.webp, and the download state is NotInitialized.
     */
    val uiState = MutableStateFlow(
        ChatUiState(
            emptyList(),
            "",
            false,
            AssetRef(Emotion.NEUTRAL, "photo-1.webp", null, false, null),
            DownloadState.NotInitialized,
            null,
            "",
            false,
        )
    )
    val state: StateFlow<ChatUiState> = uiState.asStateFlow()

    val imageMatcher = ImageIntentMatcher()
    /** The next picture number of each picture category (ResponseCollector). */
    val nextPictureNumber = mutableMapOf<String, Int>()
    val startTime = System.currentTimeMillis()

    /**
     * Matches bracketed name placeholders regardless of case and inner spacing, e.g. "[Your
     * Name]", "[ user's name ]" or "[PetName]".
     */
    val NAME_TAG_REGEX = Regex(
        "\\[\\s*(?:Your\\s*Name|User(?:'s)?\\s*Name|User|Name|Nickname|Pet\\s*Name|My\\s*Name|Partner(?:'s)?\\s*Name|Boyfriend(?:'s)?\\s*name|Your\\s*Full\\s*Name)\\s*]",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Case-sensitive: it captures text that starts with an uppercase letter and is followed by up
     * to 25 letters, apostrophes or spaces. So "[Name]" matches, but "[name]" and tags with digits
     * do not.
     */
    val BRACKET_TAG_REGEX = Regex("\\[([A-Z][a-zA-Z'\\s]{0,25})]")

    init {
        // Launched at construction, so loading may still be running when the UI makes its first
        // calls.
        viewModelScope.launch { AppCoroutineBlock().loadUserData(this@ChatViewModel) }
    }

    /** Loads the model at modelPath, then greets and sends message (the chat's first message), if any. */
    fun initializeModel(modelPath: String, message: String?) {
        viewModelScope.launch { AppCoroutineBlock().initializeModel(this@ChatViewModel, message, modelPath) }
    }

    override fun onCleared() {
        // viewModelScope is already cancelled here, so the release runs outside its cancellation.
        viewModelScope.launch(NonCancellable) { MultiBodyCoroutine(3, this@ChatViewModel).run(this) }
    }

    suspend fun sendMessage(message: ChatMessage) {
        // The message is stored before it appears in the state. If storing throws, the state stays
        // unchanged and the exception reaches the caller.
        withContext(Dispatchers.IO) { CoroutineTask(0, chatDatabase, message)(this) }
        uiState.update { state ->
            val withoutSystem = state.messages.filter { it.sender != Sender.SYSTEM }
            val updated = withoutSystem + message
            state.copy(messages = insertDateSeparators(updated))
        }
    }

    fun showGreeting(greetingMessage: String?) {
        val current = uiState.value
        // The check uses the value read here, before the coroutine launches.
        if (current.isGenerating) return

        viewModelScope.launch {
            try {
                uiState.update { it.copy(isGenerating = true) }

                val startCharacter = uiState.value.characterState
                val startEmotion = startCharacter.emotion
                val startFolder = startEmotion.folder
                // The typing image folder follows the character's current emotion.
                val typingImage = "all_assets/typing/$startFolder"
                uiState.update {
                    it.copy(characterState = it.characterState.copy(isTyping = true, typingPath = typingImage))
                }

                // Keeps the typing state visible for two seconds before the greeting appears.
                delay(2000)

                val table = IntentTable.greetings
                val greetingCount = table.size
                // Greetings are shown in turn; the stored index picks the next one
                val greetingIndex = preferences.dataStore
                    .data.let { flow -> PreferenceFlow<Int>(flow, 1).first() }

                // The stored value indexes the table directly, so it must lie in 0 until
                // greetingCount.
                val (greetingEmotion, greetingText) = table[greetingIndex]

                preferences.advanceGreetingIndex(greetingCount)

                val responseMessage = ChatMessage(
                    text = greetingText,
                    sender = Sender.ASSISTANT,
                    emotion = greetingEmotion,
                )

                val previousPath = uiState.value.characterState.path
                // Passes the current image path only when the emotion is unchanged, and null
                // otherwise.
                val greetingImagePath = EmotionAssets.pickImage(
                    greetingEmotion,
                    if (greetingEmotion == startEmotion) previousPath else null,
                )

                sendMessage(responseMessage)

                uiState.update {
                    it.copy(
                        isGenerating = false,
                        characterState = AssetRef(
                            emotion = greetingEmotion,
                            path = greetingImagePath,
                            previousPath = previousPath,
                            isTyping = false,
                            typingPath = null,
                        ),
                    )
                }

                // isGenerating was cleared just above, so sendInput's guard lets this follow-up
                // message through. Moving this block before that update would drop the message.
                if (greetingMessage != null) {
                    setInputText(greetingMessage)
                    sendInput()
                }
            } catch (e: Exception) {
                // Any failure, including one in sendMessage, clears the generating and typing
                // flags so later input is not blocked. The failure text is stored as error.
                uiState.update {
                    it.copy(
                        isGenerating = false,
                        characterState = it.characterState.copy(isTyping = false, typingPath = null),
                        error = "Failed to show greeting: ${e.message}",
                    )
                }
            }
        }
    }

    /**
     * Adds a SYSTEM separator before the first message and before each message that comes more
     * than one hour (3600000 ms) after the previous one. The gap is measured from message to
     * message, so messages always under an hour apart get only one separator.
     */
    fun insertDateSeparators(list: List<ChatMessage>): MutableList<ChatMessage> {
        val result = mutableListOf<ChatMessage>()
        var lastTime = 0L

        for (m in list) {
            if (lastTime == 0L || (m.timestamp - lastTime > 3600000L)) {
                // Date separator bubble
                val cal = java.util.Calendar.getInstance()
                cal.timeInMillis = m.timestamp
                val day = cal.get(java.util.Calendar.DAY_OF_MONTH)
                val month = cal.getDisplayName(java.util.Calendar.MONTH, java.util.Calendar.SHORT, Locale.getDefault())
                var hour = cal.get(java.util.Calendar.HOUR)
                // Calendar.HOUR gives 0 for noon and midnight, which is shown as 12.
                if (hour == 0) hour = 12
                val minute = cal.get(java.util.Calendar.MINUTE)
                val amPm = if (cal.get(java.util.Calendar.AM_PM) == java.util.Calendar.AM) "AM" else "PM"
                // For 3 March at 14:05 this gives "3 Mar 2:05 PM" in an English locale. Minutes
                // below 10 are zero-padded.
                val dateStr = "$day $month $hour:${if (minute < 10) "0$minute" else "$minute"} $amPm"

                // The separator is timestamped one millisecond before the message it introduces.
                result.add(
                    ChatMessage(
                        text = dateStr,
                        sender = Sender.SYSTEM,
                        timestamp = m.timestamp - 1,
                    )
                )
            }
            result.add(m)
            lastTime = m.timestamp
        }
        return result
    }

    fun setInputText(text: String) {
        uiState.update { it.copy(currentInput = text) }
    }

    fun sendInput() {
        val trimmed = uiState.value.currentInput.trim()
        // Blank input, or a generation in progress, leaves currentInput untouched and sends
        // nothing.
        if (trimmed.isBlank() || uiState.value.isGenerating) return

        viewModelScope.launch { CoroutineTask(5, trimmed, this@ChatViewModel)(this) }
    }

    fun hidePromo() {
        uiState.update { it.copy(showPromoPopup = false) }
    }

}
