/*
 * Drives the chat screen end to end through HostDriver, which finds, taps and types by on-screen
 * text. The @Before step saves a signed-in user with a model file and one assistant reply with a
 * picture. It also points the Firebase database at a temp JSON file, so reports can be read back.
 * The @After step clears that property and drains the main looper. Each test starts the host,
 * waits for a first text, acts, checks the screen or the file, and finishes the host.
 */
package app.chat2

import androidx.datastore.preferences.core.edit
import app.chat.CoroutineTask
import app.di.AppContextHolder
import app.dispatch.DispatchingFunction
import app.host.HostDriver
import intent.IntentTable
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import model.ChatMessage
import model.Sender
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the current repository from AppContextHolder instead of one
     * captured when the test object was built.
     */
    private val prefs get() = AppContextHolder.preferencesRepository.value
    /**
     * Receives what the Firebase database writes. It is reset to an empty JSON object before each
     * test.
     */
    private val database = File.createTempFile("database", ".json")
    private val reply = ChatMessage(
        text = "I missed you today",
        sender = Sender.ASSISTANT,
        imagePath = "file:///android_asset/all_assets/model_send/selfie_1.webp",
    )

    /** A signed-in user past onboarding with the model file on disk and one reply with a picture in the history. */
    @Before
    fun userWithHistory(): Unit = runBlocking {
        AppContextHolder.applicationContext = context
        // Set before provideModelDownloader is called below, so that call builds its downloader
        // from this factory.
        AppContextHolder.modelDownloaderFactory = DispatchingFunction(13)
        prefs.dataStore.edit { it.clear() }
        AppContextHolder.repository.login("sam@example.com", "uid-1")
        prefs.setPhone(true)
        prefs.saveUsername("Sam")
        // The file starts with the GGUF magic bytes and is extended to 2,150,000,000 bytes with
        // setLength, without writing that much data.
        RandomAccessFile(AppContextHolder.provideModelDownloader(prefs).getModelPath(), "rw").use {
            it.write("GGUF".toByteArray())
            it.setLength(2_150_000_000L)
        }
        val chatDatabase = AppContextHolder.chatDatabaseRepository.value
        chatDatabase.writableDatabase.delete("messages", null, null)
        // Saves the reply through CoroutineTask kind 0 into the emptied table, run in this
        // runBlocking scope, so the history holds only this message.
        CoroutineTask(0, chatDatabase, reply)(this)
        database.writeText("{}")
        // Set after the file is reset and before any test starts the host.
        System.setProperty("firebase.database.file", database.path)
    }

    @After
    fun drainMainLooper() {
        System.clearProperty("firebase.database.file")
        // Runs main-looper work still queued, so it does not spill into the next test.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aReportedReplySendsTheReasonAndTheDialogCloses() {
        val host = HostDriver().start()
        host.waitFor(reply.text, 30_000)
        host.tap(reply.text)
        host.waitFor("Report AI Content")
        host.type("Not appropriate")
        host.tap("Submit")

        // The report is stored under reports, keyed by the message id. It holds the message text
        // and the reason typed into the dialog.
        val report = JSONObject(database.readText()).getJSONObject("reports").getJSONObject(reply.id)
        assertEquals(reply.text, report.getString("message"))
        assertEquals("Not appropriate", report.getString("reason"))
        // The dialog's title is gone from the screen after Submit.
        assertFalse(host.screenTexts().contains("Report AI Content"))
        host.finish()
    }

    @Test
    fun aRepliesPictureOpensInTheViewerAndBackClosesIt() {
        val host = HostDriver().start()
        host.waitFor(reply.text, 30_000)
        // Taps the element after the reply's text, which the test expects to be its picture. The
        // viewer must then be the only dialog shown.
        host.tapAfter(reply.text)
        assertTrue(ShadowDialog.getShownDialogs().single().isShowing)
        host.back()
        // Back hides the same dialog, so it is still the single shown dialog but no longer
        // showing.
        assertFalse(ShadowDialog.getShownDialogs().single().isShowing)
        host.finish()
    }

    @Test
    fun tryNowOnThePromoAfterTheFourthReplyAsksForASelfie() {
        val host = HostDriver().start()
        // The cleared greeting index makes the first greeting the expected one. advance(1000)
        // moves the clock on before typing.
        host.waitFor(IntentTable.greetings[0].second, 30_000)
        host.advance(1000)
        // The history's reply and the greeting, then two more replies
        host.type("hello")
        host.tap("Send")
        host.waitFor("Tell me more about hello", 30_000)
        host.type("good night")
        host.tap("Send")
        // The promo is expected once a fourth assistant reply is on screen. waitFor's result is
        // tapped directly, pressing Try now on it.
        host.waitFor("Why this app is not in Play Store", 30_000).tap("Try now")
        // Try now sends a selfie request, whose reply names the word selfie. By then the promo
        // text has left the screen.
        host.waitFor("Tell me more about selfie", 30_000)
        assertFalse(host.screenTexts().contains("Why this app is not in Play Store"))
        host.finish()
    }
}
