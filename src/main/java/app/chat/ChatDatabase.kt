/*
 * Keeps chat messages in a SQLite table that is created on first open, and reads them back as
 * ChatMessage objects ordered by timestamp. The changes flow is a plain counter. Each
 * notifyMessagesChanged call raises it, so anything collecting it can query getAllMessages again
 * after a write.
 */
package app.chat

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.flow.MutableStateFlow
import model.ChatMessage
import model.Emotion
import model.Sender

/** The chat history: one row per message in the messages table. */
class ChatDatabase(context: Context) : SQLiteOpenHelper(context, "chat.db", null, 1) {
    /** Counts the changes to the messages table. */
    val changes = MutableStateFlow(0)

    /**
     * Runs only when chat.db does not exist yet. Because id is the primary key, two messages with
     * the same id cannot both be stored. isLockedImage defaults to 0, which reads back as false.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE messages (id TEXT PRIMARY KEY, content TEXT NOT NULL, sender TEXT NOT NULL, " +
                "timestamp INTEGER NOT NULL, emotion TEXT, imagePath TEXT, isLockedImage INTEGER NOT NULL DEFAULT 0)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Each call moves changes up by one, for example from 0 to 1. A StateFlow only emits a value
     * that differs from the last, so this always wakes its collectors.
     */
    fun notifyMessagesChanged() {
        changes.value++
    }

    /** Every stored message, oldest first. */
    fun getAllMessages(): List<ChatMessage> =
        readableDatabase.query("messages", null, null, null, null, null, "timestamp ASC").use { c ->
            val messages = mutableListOf<ChatMessage>()
            while (c.moveToNext()) {
                // The emotion column is nullable, so it is read first and becomes an Emotion only
                // when present. Enum valueOf throws when a stored name matches no constant, and
                // sender has no null guard.
                val emotion = c.getString(c.getColumnIndexOrThrow("emotion"))
                // isLockedImage is stored as an INTEGER, so only 1 becomes true, and 0 or any
                // other number reads as false.
                messages += ChatMessage(
                    id = c.getString(c.getColumnIndexOrThrow("id")),
                    text = c.getString(c.getColumnIndexOrThrow("content")),
                    sender = Sender.valueOf(c.getString(c.getColumnIndexOrThrow("sender"))),
                    timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp")),
                    emotion = emotion?.let { Emotion.valueOf(it) },
                    imagePath = c.getString(c.getColumnIndexOrThrow("imagePath")),
                    isLockedImage = c.getInt(c.getColumnIndexOrThrow("isLockedImage")) == 1,
                )
            }
            // use closes the cursor once this list is returned, and an empty table gives an empty
            // list.
            messages
        }
}
