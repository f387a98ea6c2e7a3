/*
 * Runs one of three suspend bodies chosen by kind, casting source and target to the types that
 * kind expects. A value of the wrong type throws ClassCastException.
 */
package app.screens

import model.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import p2.n2_2
import p4.StateCollector
import w0.a1_2
import w0.p1_2

// Coroutine bodies used by the chat screen, selected by kind.
class MessageCoroutine(
    @JvmField val source: Any?,
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                // Sets the receipt state to 1 once the message is at least four seconds old.
                val timePassed = System.currentTimeMillis() - (source as ChatMessage).timestamp
                if (timePassed < 4000L) {
                    // The wait is 4000 minus the age. A message 1500 ms old waits 2500 ms, one
                    // 4000 ms old waits nothing, and a timestamp 1000 ms in the future waits 5000
                    // ms.
                    delay(4000 - timePassed)
                }
                (target as a1_2).setValue(1)
            }
            1 -> {
                s1.u_2.a(source as s1.u_2)
                delay(100L)
                // A null target skips only the final call. The 100 ms delay still happens first.
                val keyboard = target as n2_2?
                if (keyboard != null) {
                    (keyboard as p2.p1_2).b()
                }
            }
            else -> {
                val flow: Flow<*> = source as StateFlow<*>
                // Collecting a StateFlow never completes normally, so this branch stays suspended
                // until its coroutine is cancelled.
                flow.collect(StateCollector(target as p1_2, 3))
            }
        }
    }
}
