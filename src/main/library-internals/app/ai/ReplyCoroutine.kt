/*
 * Starts drag-gesture handling on a PointerScope for a DragObserver, with variant picking the
 * route. Variant 0 runs DragObserverJob inside coroutineScope, and variant 1 hands an
 * ObserverGestureBlock to awaitGestures. Any other value wraps the observer's start, stop, cancel
 * and drag callbacks and passes them to awaitGestures in a DragGestureBlock.
 */
package app.ai

import adapters.CallbackAdapter
import drag.DragObserverJob
import gestures.DragGestureBlock
import gestures.awaitGestures
import handlers.ObserverHandler
import input.PointerScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import text.DragLock
import wrappers.CallbackWrapper

class ReplyCoroutine(
    private val scope: PointerScope,
    private val observer: DragObserver,
    private val variant: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(outerScope: CoroutineScope) {
        when (variant) {
            0 -> coroutineScope(DragObserverJob(scope, observer))
            1 -> awaitGestures(scope, ObserverGestureBlock(observer, 0))
            else -> {
                val onStart = DragStartListener(observer, 0)
                val onEnd = DragStopListener(observer, 0)
                // Stop and cancel use the same listener class on the same observer and differ only
                // by the 0 or 1 passed with it.
                val onCancel = DragStopListener(observer, 1)
                val onDrag = ObserverHandler(observer, 3)
                val startAdapter = CallbackAdapter(onStart, 5)
                val endWrapper = CallbackWrapper(onEnd, 2)
                val lock = DragLock(16)
                awaitGestures(scope, DragGestureBlock(lock, startAdapter, onDrag, onCancel, endWrapper))
            }
        }
    }
}
