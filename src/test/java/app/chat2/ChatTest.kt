/*
 * Exercises ChatViewModel and the llama-cpp inference engine under Robolectric, using a small
 * model file and replies that follow a fixed pattern built from the user's words. Each test starts
 * from cleared preferences with a username saved and an empty messages table. @After waits until
 * the engine stops generating, so one test's work does not run into the next. waitUntil drives the
 * main looper and sleeps in turns, so main-thread coroutines and work on other threads both
 * progress. openChat and send wrap the view model calls and block until the greeting or a finished
 * reply is in the UI state.
 */
package app.chat2

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.chat.PreferenceFlow
import app.di.AppContextHolder
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
import com.lorvevia.offlineaigirlfriend.service.InferenceService
import intent.IntentTable
import java.io.File
import java.io.RandomAccessFile
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import model.ChatMessage
import model.DownloadState
import model.Emotion
import model.Sender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

// One class: the llama-android stand-in can be loaded by one Robolectric sandbox only.
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp(): Unit = runBlocking {
        AppContextHolder.applicationContext = context
        val prefs = AppContextHolder.preferencesRepository.value
        // Clearing the store resets the greeting index and the promo flag, so each test sees the
        // first greeting and no promo.
        prefs.dataStore.edit { it.clear() }
        prefs.saveUsername("Sam")
        AppContextHolder.chatDatabaseRepository.value.writableDatabase.delete("messages", null, null)
    }

    /** The last reply's handling can outlast the test's wait (a fourth reply reads the promo flag) */
    @After
    fun replyHandled() = waitUntil("the engine to finish") { !(AppContextHolder.inferenceEngine.value as LlamaCppInferenceEngine).generating }

    /** A model file the engine accepts: the GGUF magic, sparse up to 2.15 GB. */
    private fun modelFile(): String {
        // Every call rewrites the same file in the cache directory.
        val file = File(context.cacheDir, "model.gguf")
        RandomAccessFile(file, "rw").use {
            it.write("GGUF".toByteArray())
            it.setLength(2_150_000_000L)
        }
        return file.path
    }

    /** Runs the main looper (its clock moves on too) until cond holds. */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        // Up to 500 rounds, which is 50 seconds of looper time, before the timeout error.
        repeat(500) {
            if (cond()) return
            // Idling with a duration moves the looper clock forward, so delayed posts become due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // The real sleep lets threads off the main looper run before the next check.
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Counts assistant messages in the UI state; the greeting is one of them.
     */
    private fun assistantCount(vm: ChatViewModel) = vm.uiState.value.messages.count { it.sender == Sender.ASSISTANT }

    /** A chat as ChatScreen opens it: the model loaded, then the greeting. */
    private fun openChat(): ChatViewModel {
        val vm = ChatViewModel()
        vm.initializeModel(modelFile(), null)
        // Also waiting for isGenerating to be false means the greeting is finished, not just
        // started.
        waitUntil("the greeting") { assistantCount(vm) == 1 && !vm.uiState.value.isGenerating }
        return vm
    }

    private fun send(vm: ChatViewModel, text: String): ChatMessage {
        // The count is taken before sending, so the wait ends on a new assistant message and not
        // on one already present.
        val before = assistantCount(vm)
        vm.setInputText(text)
        vm.sendInput()
        waitUntil("the reply to '$text'") { assistantCount(vm) > before && !vm.uiState.value.isGenerating }
        // After the wait, the last message is expected to be the new reply.
        return vm.uiState.value.messages.last()
    }

    @Test
    fun aSentMessageGetsTheEnginesReplyWithItsEmotionAndBothAreSaved() {
        val vm = openChat()
        assertEquals(DownloadState.Finished, vm.uiState.value.modelState)

        val reply = send(vm, "I feel happy today")

        assertEquals("Sam, you feel happy today? Tell me more about happy.", reply.text)
        assertEquals(Emotion.UPBEAT, reply.emotion)
        val state = vm.uiState.value
        assertEquals(Emotion.UPBEAT, state.characterState.emotion)
        // The reply's emotion is also applied to the character, whose image path is under the
        // upbeat folder.
        assertTrue(state.characterState.path.startsWith("all_assets/upbeat/"))
        assertFalse(state.characterState.isTyping)
        // The input field is cleared once the message is sent.
        assertEquals("", state.currentInput)
        val saved = AppContextHolder.chatDatabaseRepository.value.getAllMessages().map { it.sender to it.text }
        // containsAll checks both rows without depending on what else is stored or on order.
        assertTrue(saved.containsAll(listOf(Sender.USER to "I feel happy today", Sender.ASSISTANT to reply.text)))
        // The inference service kept the app alive while the reply was generated.
        assertEquals(InferenceService::class.java.name, shadowOf(context as Application).nextStartedService.component?.className)
    }

    @Test
    fun aPictureRequestIsAnsweredWithAPictureAndOtherMessagesAreNot() {
        val vm = openChat()

        val picture = send(vm, "Send me a selfie")
        // A selfie request gets the selfie image, marked locked.
        assertEquals("file:///android_asset/all_assets/model_send/selfie_1.webp", picture.imagePath)
        assertTrue(picture.isLockedImage)
        // Keywords are whole words: "photo" holds "hot" but is no spicy request
        assertEquals("file:///android_asset/all_assets/model_send/selfie_1.webp", send(vm, "Send me a photo").imagePath)

        val plain = send(vm, "How was your day")
        // A message with no picture keyword gets no image and is not locked.
        assertNull(plain.imagePath)
        assertFalse(plain.isLockedImage)
    }

    @Test
    fun thePromoShowsOnceWhenFourRepliesAreShown() {
        val vm = openChat()
        send(vm, "hello")
        send(vm, "how are you")
        // The greeting and two replies make only three assistant messages, so there is no promo
        // yet.
        assertFalse(vm.uiState.value.showPromoPopup)

        send(vm, "I missed you")
        // The greeting plus three replies makes four.
        assertEquals(4, assistantCount(vm))
        // The popup can appear after the reply is in the state, so it is awaited separately.
        waitUntil("the promo") { vm.uiState.value.showPromoPopup }
        // The reply's handling ends with the stored flag; the next message waits for it.
        waitUntil("the promo flag") { runBlocking { PreferenceFlow<Boolean>(vm.preferences.dataStore.data, 4).first() } }
        // Runs what is still queued on the main looper once the flag is stored.
        ShadowLooper.idleMainLooper()

        vm.hidePromo()
        send(vm, "good night")
        // After hidePromo, the fifth reply does not bring the popup back, because the stored flag
        // is already set.
        assertFalse(vm.uiState.value.showPromoPopup)
    }

    @Test
    fun greetingsAreShownInTurn() {
        val vm = openChat()
        // Asks for another greeting directly; greetings come in the stored order.
        vm.showGreeting(null)
        waitUntil("the second greeting") { assistantCount(vm) == 2 && !vm.uiState.value.isGenerating }

        val greetings = vm.uiState.value.messages.filter { it.sender == Sender.ASSISTANT }
        assertEquals(IntentTable.greetings.take(2).map { it.second }, greetings.map { it.text })
        assertEquals(IntentTable.greetings[1].first, vm.uiState.value.characterState.emotion)
        // The two greetings are the first two table entries in order, the character takes the
        // emotion paired with the second, and the stored index has moved to 2.
        assertEquals(2, runBlocking { PreferenceFlow<Int>(vm.preferences.dataStore.data, 1).first() })
    }

    @Test
    fun onlyTheSessionsMessagesGoToTheModelAndAtMostTheLast24() {
        val vm = openChat()
        fun message(text: String, timestamp: Long) = ChatMessage(text = text, sender = Sender.USER, timestamp = timestamp)
        fun sentToModel(): String {
            // Reads what reached the model from the engine's log under this tag, taking the last
            // matching line so earlier generations are ignored.
            val logs = ShadowLog.getLogsForTag("LlamaCppInference").map { it.msg }
            return logs.last { it.startsWith("Generating response for") }
        }
        // Yesterday's history is shown but not sent: the session is its greeting (with its date) and the message
        val yesterday = vm.startTime - 86_400_000L
        // Five messages from the day before startTime are placed ahead of the greeting; they stay
        // in the shown list.
        vm.uiState.update { it.copy(messages = (1..5L).map { i -> message("old $i", yesterday + i) } + it.messages) }
        send(vm, "hello")
        // A count of 3 means none of the five old messages were sent.
        assertEquals("Generating response for 3 messages", sentToModel())

        val now = System.currentTimeMillis()
        // Thirty messages stamped just after now push the session well past 24 messages.
        vm.uiState.update { it.copy(messages = it.messages + (1..30L).map { i -> message("new $i", now + i) }) }
        send(vm, "still there?")
        // More than thirty session messages are cut down to 24.
        assertEquals("Generating response for 24 messages", sentToModel())
    }

    @Test
    fun aConversationTheCharacterOpenedStartsWithAUserTurnAndAnEmptyOneFails() {
        val engine = AppContextHolder.inferenceEngine.value
        // The engine is used directly, without a view model; initialize reports success through
        // its Result.
        assertTrue(runBlocking { engine.initialize(modelFile(), "You are kind.") }.isSuccess)
        fun reply(vararg messages: Pair<Sender, String>) =
            runBlocking { engine.generateResponse(messages.map { ChatMessage(text = it.second, sender = it.first) }).first() }

        // The assistant spoke first: "(User opened the chat)" is the user turn the model answers.
        assertEquals(
            "[Your Name], User opened the chat? Tell me more about opened. [emotion: Neutral]",
            reply(Sender.SYSTEM to "5 Jan 9:05 AM", Sender.ASSISTANT to "Hi there"),
        )
        // Consecutive user messages are one turn; the latest is answered.
        assertEquals(
            "[Your Name], you miss I? Tell me more about miss. [emotion: Affection]",
            reply(Sender.ASSISTANT to "Hi there", Sender.USER to "hello", Sender.USER to "I miss you"),
        )
        // An empty list fails with this message; runCatching keeps the test going so it can be
        // checked.
        val empty = runCatching { reply() }.exceptionOrNull()
        assertEquals("Messages list cannot be empty", empty?.message)
        // The failed generation left none running: the next one goes ahead.
        assertTrue(reply(Sender.USER to "hello").endsWith("[emotion: Neutral]"))
    }

    @Test
    fun aSecondGenerationIsRefusedAndLeavesTheRunningOneAlone() {
        val engine = AppContextHolder.inferenceEngine.value as LlamaCppInferenceEngine
        assertTrue(runBlocking { engine.initialize(modelFile(), "You are kind.") }.isSuccess)
        fun generate(text: String) = runBlocking { engine.generateResponse(listOf(ChatMessage(text = text, sender = Sender.USER))).first() }
        // The long prompt keeps the first generation busy on its own thread long enough for the
        // second call to overlap it.
        val first = thread { generate("tell me " + "more ".repeat(60)) }
        // The second call is made only once the flag shows the first has started.
        waitUntil("the first generation") { engine.generating }

        val second = runCatching { generate("hello") }.exceptionOrNull()

        assertEquals("Generation already in progress. Cancel current generation first.", second?.message)
        // The refusal neither stops nor clears the running generation.
        assertTrue(engine.generating)
        first.join()
        // The flag is cleared once the first generation's thread ends.
        assertFalse(engine.generating)
    }

    @Test
    fun clearingTheChatReleasesTheModel() {
        val store = ViewModelStore()
        // Built through a ViewModelProvider, so store.clear() triggers the view model's onCleared.
        val vm = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[ChatViewModel::class.java]
        vm.initializeModel(modelFile(), null)
        waitUntil("the greeting") { assistantCount(vm) == 1 && !vm.uiState.value.isGenerating }
        assertTrue(vm.inferenceEngine.isReady())

        store.clear()

        // The release is polled, not checked at once, because it completes after clear returns.
        waitUntil("the model released") { !vm.inferenceEngine.isReady() }
    }

    @Test
    fun aDateSeparatorGoesBeforeTheFirstMessageAndAfterAGapOfMoreThanAnHour() {
        val vm = ChatViewModel()
        val start = Calendar.getInstance().apply { set(2026, Calendar.JANUARY, 5, 9, 5, 0) }.timeInMillis
        val minute = 60_000L
        // Each message is stamped a number of minutes after a fixed start.
        fun at(minutes: Long, text: String) = ChatMessage(text = text, sender = Sender.USER, timestamp = start + minutes * minute)

        // The gap is 60 minutes from a to b and 61 minutes from b to c.
        val shown = vm.insertDateSeparators(listOf(at(0, "a"), at(60, "b"), at(121, "c")))

        // A separator comes before a. The exactly one-hour gap to b adds none. The 61-minute gap
        // to c adds one showing c's time, two hours and one minute after start.
        assertEquals(listOf("5 Jan 9:05 AM", "a", "b", "5 Jan 11:06 AM", "c"), shown.map { it.text })
        // Separators carry the SYSTEM sender; the messages keep their own.
        assertEquals(listOf(Sender.SYSTEM, Sender.USER, Sender.USER, Sender.SYSTEM, Sender.USER), shown.map { it.sender })
    }
}
