/*
 * Produces a chat reply as a suspending function over a CoroutineScope: it passes the engine, the
 * prompt array and the option array to LlamaCppInferenceEngine.nativeGenerate and returns what
 * that call gives back. When the native library is not linked, the UnsatisfiedLinkError branch
 * returns a canned reply picked by keywords in the user's latest message. Any other Exception is
 * logged and rethrown. The public constructor fills the four slots by position, and invoke casts
 * them back.
 */
package app.ai

import android.util.Log
import model.ChatMessage
import model.Sender
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
import kotlinx.coroutines.CoroutineScope

/**
 * The public constructor fixes the variant: the inference one passes 1 (the pointer one, 0, is a
 * library body, set aside). Because the constructor is private, no other variant/slot mix can be
 * built.
 */
class GenerateReplyCoroutine private constructor(
    private val variant: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?
) : suspend (CoroutineScope) -> Any? {

    constructor(
        engine: LlamaCppInferenceEngine,
        prompts: Array<String>,
        options: Array<String>,
        messages: List<ChatMessage>
    ) : this(1, engine, prompts, options, messages)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // With only an else branch, every instance runs the same body whatever its variant value.
        when (variant) {
            else -> {
                val engine = first as LlamaCppInferenceEngine
                try {
                    Log.i("LlamaCppInference", "Calling native generate...")
                    val result = LlamaCppInferenceEngine.nativeGenerate(engine, second as Array<String>, third as Array<String>)
                    // take(100) keeps the log line to the first 100 characters, and the safe call
                    // lets a null result be logged and returned as null.
                    Log.i("LlamaCppInference", "Native generate returned: " + result?.take(100))
                    return result
                } catch (e: UnsatisfiedLinkError) {
                    // UnsatisfiedLinkError is an Error, not an Exception, so the Exception handler
                    // below never sees it; only this branch turns a missing native library into a
                    // reply.
                    Log.e("LlamaCppInference", "⚠️ Native library NOT loaded - using mock response!")
                    Log.e("LlamaCppInference", "This means the llama.cpp model is NOT actually running!")
                    Log.e("LlamaCppInference", "Check if: 1) Model downloaded correctly, 2) CMake/JNI configured, 3) Native lib compiled")
                    // Without the native library, pick a canned reply based on the user's last message
                    val lastUserMessage = (fourth as List<ChatMessage>).lastOrNull { it.sender == Sender.USER }
                    // With no user message the text is empty, matches no keyword and falls through
                    // to a random reply.
                    val userText = lastUserMessage?.text ?: ""
                    val mockResponses = listOf("Hey! I'm so glad you're here with me. \uD83D\uDE0A [emotion: Playful]", "That's really sweet of you to say! You always know how to brighten my day. [emotion: Affection]", "I'm here for you, always. Tell me more about what's on your mind. [emotion: Comfort]", "You're absolutely amazing, you know that? \uD83D\uDC95 [emotion: Flirty]", "I understand how you're feeling. We'll get through this together. [emotion: Sad]", "That's so exciting! I'm really happy for you! [emotion: Upbeat]", "Let me help you with that. What can I do to support you? [emotion: Comfort]")
                    if (!userText.contains("love", true) && !userText.contains("miss", true)) {
                        if (!userText.contains("sad", true) && !userText.contains("bad", true) && !userText.contains("upset", true)) {
                            if (!userText.contains("happy", true) && !userText.contains("great", true) && !userText.contains("excited", true)) {
                                return mockResponses.random()
                            }
                            return mockResponses[5]
                        }
                        return mockResponses[2]
                    }
                    return mockResponses[1]
                } catch (e: Exception) {
                    Log.e("LlamaCppInference", "Native generation failed: " + e.message, e)
                    throw e
                }
            }
        }
    }
}
