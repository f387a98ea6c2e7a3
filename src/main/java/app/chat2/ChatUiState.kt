/*
 * Holds one immutable snapshot of the chat screen: the messages, the input draft, generation and
 * model status, the error, the username and the promo popup flag.
 */
package app.chat2

import model.AssetRef
import model.ChatMessage
import model.DownloadState

data class ChatUiState(
    val messages: List<ChatMessage>,
    val currentInput: String,
    val isGenerating: Boolean,
    val characterState: AssetRef,
    val modelState: DownloadState,
    val error: String?,
    val username: String,
    val showPromoPopup: Boolean
)
