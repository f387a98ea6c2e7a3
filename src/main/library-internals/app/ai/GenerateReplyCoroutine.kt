/*
 * A suspend function object whose public constructor always makes variant 0. Invoking it starts
 * two child coroutines on the given scope, one with ReplyCoroutine and one with FieldStateJob,
 * both sharing the pointer scope. It returns Unit once both have started.
 */
package app.ai

import kotlinx.coroutines.CoroutineScope
import drag.FieldStateJob
import input.PointerScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import text.FieldState

// The library variant of GenerateReplyCoroutine (compose-foundation text selection gestures), cut out of the app's class.
class GenerateReplyCoroutine private constructor(
    private val variant: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?
) : suspend (CoroutineScope) -> Any? {
    /**
     * The first slot stays null; the scope, observer and state go to the second, third and fourth
     * slots.
     */
    constructor(
        scope: PointerScope,
        observer: DragObserver,
        state: FieldState
    ) : this(0, null, scope, observer, state)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (variant) {
            0 -> {
                val pointerScope = second as PointerScope
                // UNDISPATCHED runs each child at once on the caller's thread until its first
                // suspension. So ReplyCoroutine has started, and then FieldStateJob, before Unit
                // is returned.
                scope.launch(start = CoroutineStart.UNDISPATCHED, block = ReplyCoroutine(pointerScope, third as DragObserver, 0))
                scope.launch(start = CoroutineStart.UNDISPATCHED, block = FieldStateJob(pointerScope, fourth as FieldState, 4))
                return Unit
            }
        }
    }
}
