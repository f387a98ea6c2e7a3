/*
 * Checks push messages: the notification a data message posts, its views and the prompt it
 * carries, and a start that brings that prompt along. Each test begins as a signed-in, named user
 * with a valid model on disk and an empty message table, so a start goes straight to the chat.
 * Messages reach the messaging service through HostDriver.push.
 */
package app.push

import android.app.NotificationManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import app.di.AppContextHolder
import app.dispatch.DispatchingFunction
import app.host.HostDriver
import com.lorvevia.offlineaigirlfriend.R
import intent.IntentTable
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import modelserver.ModelFileServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs get() = AppContextHolder.preferencesRepository.value
    /**
     * A getter, so each read lists the notifications posted so far.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** A signed-in user past onboarding with the model file on disk: the start goes to the chat. */
    @Before
    fun userWithModel(): Unit = runBlocking {
        AppContextHolder.applicationContext = context
        AppContextHolder.modelDownloaderFactory = DispatchingFunction(13)
        System.clearProperty("firebase.database.file")
        prefs.dataStore.edit { it.clear() }
        AppContextHolder.repository.login("sam@example.com", "uid-1")
        prefs.setPhone(true)
        prefs.saveUsername("Sam")
        RandomAccessFile(AppContextHolder.provideModelDownloader(prefs).getModelPath(), "rw").use {
            it.write("GGUF".toByteArray())
            it.setLength(2_150_000_000L)
        }
        // Clears every stored chat message, so earlier tests leave no history on the screen.
        AppContextHolder.chatDatabaseRepository.value.writableDatabase.delete("messages", null, null)
    }

    @After
    fun drainMainLooper() = ShadowLooper.idleMainLooper()

    @Test
    fun aDataMessagePostsOneNotificationOnItsChannelThatCarriesThePrompt() {
        // Serves the app's own logo PNG so that the image URL loads from a local server; finally
        // stops the server even if push throws.
        val server = ModelFileServer(File("src/main/res/mipmap/logo.png"), 0, false)
        try {
            HostDriver().push(mapOf("title" to "Miss you", "body" to "Where are you?", "image" to server.url(), "pre_sent_prompt" to "I missed you too"))
        } finally {
            server.stop()
        }

        // single also fails when more than one notification was posted.
        val notification = notifications.single()
        assertEquals("offline_ai_girlfriend_channel", notification.channelId)
        val manager = context.getSystemService(NotificationManager::class.java)!!
        assertEquals("Messages", manager.getNotificationChannel(notification.channelId).name)
        // Applying the remote views inflates them into real views whose texts can be read.
        val collapsed = notification.contentView.apply(context, FrameLayout(context))
        assertEquals("Miss you", collapsed.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("Where are you?", collapsed.findViewById<TextView>(R.id.tvBody)!!.text.toString())
        val expanded = notification.bigContentView.apply(context, FrameLayout(context))
        val image = expanded.findViewById<ImageView>(R.id.ivBigPicture)!!
        assertEquals(View.VISIBLE, image.visibility)
        // The expanded view shows the picture fetched from the served URL.
        assertTrue(image.drawable != null)
        // Opening the notification hands its content intent, with the prompt as an extra, to the
        // activity.
        assertEquals("I missed you too", shadowOf(notification.contentIntent).savedIntent.getStringExtra("pre_sent_prompt"))
    }

    @Test
    fun eachOfTwoNotificationsOpensWithItsOwnMessagesPrompt() {
        val host = HostDriver()
        host.push(mapOf("title" to "One", "pre_sent_prompt" to "Prompt one"))
        host.push(mapOf("title" to "Two", "pre_sent_prompt" to "Prompt two"))
        val prompts = notifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("pre_sent_prompt") }
        // Both notifications are kept, each with its own prompt; comparing them as sets means the
        // order of the list does not matter.
        assertEquals(setOf("Prompt one", "Prompt two"), prompts.toSet())
    }

    @Test
    fun aMessageWithoutDataPostsNothing() {
        HostDriver().push(emptyMap())
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun theAppOpenedWithAPromptSendsItAsTheFirstMessage() {
        val host = HostDriver().start(mapOf("pre_sent_prompt" to "I feel happy today"))
        // The reply uses the name stored in the @Before step and may take up to 60 s to arrive.
        host.waitFor("Sam, you feel happy today? Tell me more about happy.", 60_000)
        // The user's text is revealed a character at a time
        host.waitFor("I feel happy today")
        val texts = host.screenTexts()
        // The greeting, then the prompt as the user's message, then its reply
        val prompt = texts.indexOf("I feel happy today")
        // The check 'in 0 until prompt' also fails when the greeting is missing, since indexOf
        // then returns -1.
        assertTrue(texts.indexOf(IntentTable.greetings[0].second) in 0 until prompt)
        assertTrue(prompt < texts.indexOf("Sam, you feel happy today? Tell me more about happy."))
        // The inference service was stopped after the reply, and its notification went with it
        assertTrue(notifications.isEmpty())
        host.finish()
    }
}
