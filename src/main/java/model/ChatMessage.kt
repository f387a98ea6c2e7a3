package model

import java.util.UUID

/** Who wrote a chat row; SYSTEM rows are the date separators. */
enum class Sender { USER, ASSISTANT, SYSTEM }

/** One chat row, as shown and as stored in the messages table (text is its "content" column). */
data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val sender: Sender,
    val timestamp: Long = System.currentTimeMillis(),
    val emotion: Emotion? = null,
    val imagePath: String? = null,
    val isLockedImage: Boolean = false,
)
