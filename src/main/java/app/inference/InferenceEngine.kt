package app.inference

import kotlinx.coroutines.flow.Flow
import model.ChatMessage

/** The language model the chat talks to (LlamaCppInferenceEngine). */
interface InferenceEngine {
    /** Loads the model file and keeps the system prompt for the conversations that follow. */
    suspend fun initialize(modelPath: String, systemPrompt: String): Result<Unit>

    suspend fun generate(modelPath: String, prompt: String): Result<String>

    fun isReady(): Boolean

    /** The reply to the conversation in messages (oldest first). */
    fun generateResponse(messages: List<ChatMessage>): Flow<String>

    fun cancelGeneration()

    suspend fun release()
}
