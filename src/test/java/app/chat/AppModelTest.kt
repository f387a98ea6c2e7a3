/*
 * Checks the preference repository and the chat database against the Robolectric application. The
 * preference tests clear the DataStore first, then read each setting back through PreferenceFlow,
 * whose second argument picks the setting the flow yields. The database test inserts rows straight
 * into the messages table and reads them through getAllMessages.
 */
package app.chat

import android.content.ContentValues
import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.ChatMessage
import model.Emotion
import model.Sender
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun preferenceFlowsReadBackWhatTheSettersStoredAndDefaultsWhenUnset() = runBlocking {
        val prefs = DataStorePreferencesRepository(context)
        prefs.dataStore.edit { it.clear() }
        val data = prefs.dataStore.data
        // On a cleared store, indices 0, 2 and 3 yield null, index 1 yields 0 and indices 4 to 6
        // yield false.
        assertEquals(listOf(null, 0, null, null, false, false, false), (0..6).map { PreferenceFlow<Any?>(data, it).first() })

        prefs.saveUsername("Sam")
        prefs.setPromoShown(true)
        prefs.setOnboardingComplete(true)
        prefs.setPhone(true)
        prefs.advanceGreetingIndex(5)
        // After the setters, index 3 yields the saved username and 4 to 6 yield true. One advance
        // with a count of 5 moves index 1 from 0 to 1.
        assertEquals(listOf("Sam", true, true, true, 1), listOf(3, 4, 5, 6, 1).map { PreferenceFlow<Any?>(data, it).first() })
        // The onboarding flag is also read through readOnboardingComplete, outside the flow.
        assertEquals(true, prefs.readOnboardingComplete())
    }

    @Test
    fun greetingIndexWrapsAfterTheLastGreeting() = runBlocking {
        val prefs = DataStorePreferencesRepository(context)
        prefs.dataStore.edit { it.clear() }
        val seen = (1..4).map {
            prefs.advanceGreetingIndex(3)
            PreferenceFlow<Int>(prefs.dataStore.data, 1).first()
        }
        // With a count of 3, the index goes 0, 1, 2 and wraps to 0 on the third advance, then to 1
        // on the fourth, so it stays below the count.
        assertEquals(listOf(1, 2, 0, 1), seen)
    }

    @Test
    fun databaseReturnsSavedMessagesInTimestampOrderWithEmotionAndPicture() {
        val db = ChatDatabase(context)
        // Rows as CoroutineTask.saveMessage writes them.
        fun save(m: ChatMessage) = db.writableDatabase.insert("messages", null, ContentValues().apply {
            put("id", m.id); put("content", m.text); put("sender", m.sender.name); put("timestamp", m.timestamp)
            // Emotion and imagePath may be null, and the lock flag is stored as 1 or 0.
            put("emotion", m.emotion?.name); put("imagePath", m.imagePath); put("isLockedImage", if (m.isLockedImage) 1 else 0)
        })
        val reply = ChatMessage(text = "Here", sender = Sender.ASSISTANT, timestamp = 2_000L, emotion = Emotion.FLIRTY,
            imagePath = "file:///android_asset/all_assets/model_send/beach_1.webp", isLockedImage = true)
        val question = ChatMessage(text = "Send me a selfie", sender = Sender.USER, timestamp = 1_000L)
        save(reply)
        save(question)
        // The reply is inserted before the question but comes back second, so rows are ordered by
        // timestamp (1000 before 2000), not by insertion, with every field intact.
        assertEquals(listOf(question, reply), db.getAllMessages())
    }
}
