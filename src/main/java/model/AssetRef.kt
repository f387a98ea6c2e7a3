package model

/** The character picture: the emotion's picture, the one before it, and the typing picture while a reply is written. */
data class AssetRef(
    val emotion: Emotion,
    val path: String,
    val previousPath: String?,
    val isTyping: Boolean,
    val typingPath: String?,
)
