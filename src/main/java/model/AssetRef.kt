package model

// TEMP stand-in until the real model.AssetRef lands; drop at merge.
data class AssetRef(
    val emotion: Emotion,
    val path: String,
    val previousPath: String?,
    val isTyping: Boolean,
    val typingPath: String?,
)
