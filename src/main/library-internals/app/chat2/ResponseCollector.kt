/*
 * Stores in firstCapture's value the Boolean returned by the function held in thirdCapture, called
 * with secondCapture's c() and d.value, when the emitted flag is true; a false flag stores false
 * without calling it.
 */
package app.chat2

import p.k1_2
import w0.a1_2
import w0.p1_2

// The library branch of ResponseCollector.emit (compose-animation AnimatedEnterExit: every case but 0 expects a Boolean).
class ResponseCollector(val firstCapture: Any, val secondCapture: Any, val thirdCapture: Any, val caseIndex: Int) {
    suspend fun emit(value: Any?) {
        // Only an else branch exists, so every caseIndex runs the same code.
        when (caseIndex) {
            else -> {
                // A value that is not a Boolean throws ClassCastException here.
                val flag = value as Boolean
                val command = secondCapture as k1_2

                val targetField = thirdCapture as a1_2
                (firstCapture as p1_2).value = if (flag) {
                    val action = targetField.value as (Any?, Any?) -> Any?
                    action.invoke(command.c(), command.d.value) as Boolean
                } else {
                    false
                }
            }
        }
    }
}
