package app.push

import android.app.NotificationManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.chat2.ChatViewModel
import app.di.AppContextHolder
import app.dispatch.DispatchingFunction
import app.host.HostDriver
import com.lorvevia.offlineaigirlfriend.R
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import model.Sender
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
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** A signed-in user past onboarding with the model file on disk: the start goes to the chat. */
    @Before
    fun userWithModel(): Unit = runBlocking {
        AppContextHolder.applicationContext = context
        AppContextHolder.dispatcher = DispatchingFunction(13)
        System.clearProperty("firebase.database.file")
        prefs.dataStore.edit { it.clear() }
        AppContextHolder.repository.login("sam@example.com", "uid-1")
        prefs.setPhone(true)
        prefs.saveUsername("Sam")
        RandomAccessFile(AppContextHolder.provideModelDownloader(prefs).getModelPath(), "rw").use {
            it.write("GGUF".toByteArray())
            it.setLength(2_150_000_000L)
        }
        AppContextHolder.chatDatabaseRepository.value.writableDatabase.delete("messages", null, null)
    }

    @After
    fun drainMainLooper() = ShadowLooper.idleMainLooper()

    @Test
    fun aDataMessagePostsOneNotificationOnItsChannelThatCarriesThePrompt() {
        val server = ModelFileServer(File("src/main/res/mipmap/logo.png"), 0, false)
        try {
            HostDriver().push(mapOf("title" to "Miss you", "body" to "Where are you?", "image" to server.url(), "pre_sent_prompt" to "I missed you too"))
        } finally {
            server.stop()
        }

        val notification = notifications.single()
        assertEquals("offline_ai_girlfriend_channel", notification.channelId)
        val manager = context.getSystemService(NotificationManager::class.java)!!
        assertEquals("Messages", manager.getNotificationChannel(notification.channelId).name)
        val collapsed = notification.contentView.apply(context, FrameLayout(context))
        assertEquals("Miss you", collapsed.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("Where are you?", collapsed.findViewById<TextView>(R.id.tvBody)!!.text.toString())
        val expanded = notification.bigContentView.apply(context, FrameLayout(context))
        val image = expanded.findViewById<ImageView>(R.id.ivBigPicture)!!
        assertEquals(View.VISIBLE, image.visibility)
        assertTrue(image.drawable != null)
        assertEquals("I missed you too", shadowOf(notification.contentIntent).savedIntent.getStringExtra("pre_sent_prompt"))
    }

    @Test
    fun aMessageWithoutDataPostsNothing() {
        HostDriver().push(emptyMap())
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun theAppOpenedWithAPromptSendsItAsTheFirstMessage() {
        val host = HostDriver().start(mapOf("pre_sent_prompt" to "I feel happy today"))
        host.waitFor("Type a message", 30_000)
        // The chat's messages, as the screen's view model holds them
        val chat = ViewModelProvider(host.controller.get() as ComponentActivity)[ChatViewModel::class.java]
        fun messages() = chat.uiState.value.messages.filter { it.sender != Sender.SYSTEM }.map { it.sender to it.text }
        repeat(300) { if (messages().size < 3 || chat.uiState.value.isGenerating) host.advance(100) }
        assertEquals(Sender.ASSISTANT, messages()[0].first)
        assertEquals(Sender.USER to "I feel happy today", messages()[1])
        assertEquals(Sender.ASSISTANT to "Sam, you feel happy today? Tell me more about happy.", messages()[2])
        host.finish()
    }
}
