/*
 * Suspending bodies for scroll, gesture, bring-into-view, interaction and snapshot work, each
 * taking its state and scopes as parameters instead of capturing them. Several of them follow one
 * of two shapes. One shape sets an inProgress flag, runs a block and resets the flag in a finally
 * clause. The other turns snapshot reads into a flow and collects it into a produced or mutable
 * state. bringChildIntoView is the only method that keeps shared state: it orders requests in the
 * viewport's request queue and starts the viewport animation when none is running.
 */
package app.core.tasks

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.animation.LockedMutationTask
import app.animation.MutationPriority
import app.chat.viewmodel.SyncingCollector
import app.data.FlowForwardTask
import app.flow.ProducedValueCollector
import app.flowtasks.StateForwardTask
import app.foundation.AnimatedValue
import app.foundation.ScrollPosition
import app.gestures.StateReader
import app.handlers.SessionHandler
import app.interaction.InteractionEmitter
import app.interaction.InteractionEnd
import app.interaction.InteractionStart
import app.layout.ValueReader
import app.nodes.LayoutNodeHandle
import app.platform.EffectInput
import app.platform.SnapshotApplySignal
import app.pointer.BoundsSource
import app.pointer.PointerChange
import app.pointer.PointerInputHandle
import app.requests.IndexedCallback
import app.runtime.GestureTask
import app.runtime.ScopedFlowCollector
import app.runtime.SnapshotFlowBody
import app.scroll.DragRelay
import app.scroll.GestureDetection
import app.scroll.GestureLoopTask
import app.scroll.GestureScopeHandle
import app.scroll.GestureState
import app.scroll.GestureStateHolder
import app.scroll.PressTracker
import app.scroll.ScrollAction
import app.scroll.ScrollLogicNode
import app.scroll.ScrollScopeHandle
import app.scroll.ScrollStateHolder
import app.scroll.ViewRequest
import app.snapshots.SnapshotGlobals
import app.state.ObservedState
import app.state.ProducedState
import app.state.ScopedEffect
import app.transition.GestureSession
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

// The library methods of AppCoroutineBlock (compose foundation/runtime coroutine bodies), cut out of the app's class.
class AppCoroutineBlock {

    /**
     * Returns at once when the child has no bounds or is already fully visible. Otherwise it
     * suspends with a ViewRequest that holds both the bounds function and the continuation, so
     * whatever later handles the queue can re-read the bounds and resume the caller.
     */
    suspend fun bringChildIntoView(
        responder: ViewportResponder,
        coordinates: LayoutNodeHandle,
        boundsSource: BoundsSource
    ) {
        val viewport = responder.viewport
        val childBounds = ChildRectFunction(responder, coordinates, boundsSource)
        val currentBounds = childBounds.invoke()
        // A null result means the child cannot be measured, so the call returns at once without
        // queueing anything.
        if (currentBounds == null || viewport.isFullyVisible(currentBounds)) return
        suspendCancellableCoroutine<Unit> { continuation ->
            val request = ViewRequest(childBounds, continuation)
            val queue = viewport.requestQueue
            val requests = queue.requests
            // Bounds are read again inside the suspension; if they are now null, the caller is
            // resumed immediately and no request or cancellation callback is added.
            val requestBounds = childBounds.invoke()
            if (requestBounds == null) {
                continuation.resume(Unit)
            } else {
                // The cancellation callback, built from the queue and this request, is registered
                // before the request is inserted, so cancellation can happen at any point after
                // queueing.
                continuation.invokeOnCancellation(IndexedCallback(27, queue, request))
                // Queue the request right after the newest one whose bounds contain it
                run enqueue@{
                    // Scans from the newest request (the end of the list) toward the oldest, so
                    // the request lands after the most recent one that contains it.
                    for (index in (0 until requests.size).reversed()) {
                        val otherBounds = (requests.content[index] as ViewRequest).currentBounds.invoke()
                        if (otherBounds != null) {
                            val intersection = requestBounds.intersection(otherBounds)
                            // An intersection equal to the new bounds means the new rect lies
                            // inside the other one. For example, new (0,0,10,10) inside other
                            // (0,0,100,100) intersects to (0,0,10,10), so the request goes in at
                            // index + 1.
                            if (intersection == requestBounds) {
                                requests.add(index + 1, request)
                                return@enqueue
                            }
                            if (intersection != otherBounds) {
                                val cause = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                for (step in requests.size - 1..index) {
                                    (requests.content[index] as ViewRequest).continuation.cancel(cause)
                                }
                            }
                        }
                    }
                    // Reached only when no queued request contains the new bounds, so the request
                    // goes to the front of the list.
                    requests.add(0, request)
                }
                // The animation is launched only when none is running, so one animation serves
                // every queued request.
                if (!viewport.animationRunning) {
                    viewport.launchAnimation(0L)
                }
            }
        }
    }

    /**
     * onEnd runs in finally, so it fires even when the handler throws or the coroutine is
     * cancelled; onStart runs before the handler and is skipped when null.
     */
    suspend fun runSession(session: GestureSession, handler: SessionHandler) {
        try {
            session.onStart?.invoke()
            handler.handle(session)
        } finally {
            session.onEnd?.invoke()
        }
    }

    suspend fun syncScrollPosition(
        scope: ProducedState<Any?>,
        position: ScrollPosition,
        target: MutableValueState<Any?>
    ) {
        // The flow re-emits whenever snapshot state read by the ValueReader changes; collect
        // suspends for as long as the caller stays active.
        flow(SnapshotFlowBody(ValueReader(position, 11), null))
            .collect(SyncingCollector(scope, position, target, 1))
    }

    suspend fun followObservedState(scope: CoroutineScope, observed: ObservedState, animated: AnimatedValue) {
        flow(SnapshotFlowBody(StateReader(observed, 1), null))
            .collect(ScopedFlowCollector(1, animated, scope))
    }

    /**
     * Each Unit received clears the scheduled flag and then checks the global snapshot's modified
     * set. notifyApply runs outside the lock and only when that set is non-null and has elements.
     */
    suspend fun sendSnapshotChanges(channel: Channel<Unit>) {
        channel.consumeEach {
            SnapshotApplySignal.scheduled.set(false)
            var changed = false
            synchronized(SnapshotGlobals.lock) {
                val modified = SnapshotGlobals.globalSnapshot.modified
                if (modified != null && modified.hasElements()) {
                    changed = true
                }
            }
            if (changed) {
                SnapshotGlobals.notifyApply()
            }
        }
    }

    suspend fun forwardFlow(scope: ProducedState<Any?>, context: CoroutineContext, source: Flow<Any?>) {
        // An empty context means no dispatcher switch is needed, so the source is collected
        // directly in the caller's coroutine; any other context goes through withContext.
        if (context == EmptyCoroutineContext) {
            source.collect(ProducedValueCollector(scope, 0))
        } else {
            withContext(context, FlowForwardTask(source, scope, null, 16))
        }
    }

    /**
     * The interaction is emitted before the handle is disposed; a null handle is simply skipped.
     */
    suspend fun emitEndThenDispose(source: InteractionEmitter, interaction: InteractionEnd, handle: DisposableHandle?) {
        source.emit(interaction)
        handle?.dispose()
    }

    /**
     * Same order as emitEndThenDispose: emit first, then dispose the handle if one is given.
     */
    suspend fun emitStartThenDispose(source: InteractionEmitter, interaction: InteractionStart, handle: DisposableHandle?) {
        source.emit(interaction)
        handle?.dispose()
    }

    suspend fun runScrolling(
        state: ScrollStateHolder,
        block: suspend (ScrollScopeHandle) -> Unit,
        scope: ScrollScopeHandle
    ) {
        // inProgress is true only while the block runs; the finally clause resets it even on
        // cancellation or an exception.
        state.inProgress.value = true
        try {
            block(scope)
        } finally {
            state.inProgress.value = false
        }
    }

    suspend fun scrollWithPriority(
        state: ScrollStateHolder,
        priority: MutationPriority,
        block: suspend (ScrollScopeHandle) -> Unit
    ) {
        val lock = state.lock
        val receiver = state.receiver
        // The block runs through LockedMutationTask with the given priority and the state's lock,
        // so the inProgress flag from runScrolling is set only while the mutation holds that lock.
        coroutineScope(
            LockedMutationTask(
                priority,
                lock,
                { scope: ScrollScopeHandle -> runScrolling(state, block, scope) },
                receiver,
                null
            )
        )
    }

    suspend fun runGesture(
        state: GestureStateHolder,
        block: suspend (GestureScopeHandle) -> Unit,
        scope: GestureScopeHandle
    ) {
        // The same flag pattern as runScrolling, applied to gesture state.
        state.inProgress.value = true
        try {
            block(scope)
        } finally {
            state.inProgress.value = false
        }
    }

    suspend fun runScrollAction(action: ScrollAction, node: ScrollLogicNode, relay: DragRelay) {
        action.invoke(IndexedCallback(28, relay, node))
    }

    suspend fun runWithScope(node: ScrollLogicNode, block: suspend (DragRelay) -> Unit, scope: ScrollScopeHandle) {
        // currentScope is set before the block runs and is not cleared afterwards, so it keeps the
        // last scope used.
        node.currentScope = scope
        block(node.dragRelay)
    }

    suspend fun handlePress(
        onPress: suspend (PressTracker, Long) -> Unit,
        tracker: PressTracker,
        change: PointerChange
    ) {
        // Only the pointer change's position reaches onPress; the rest of the change is dropped.
        onPress(tracker, change.position)
    }

    suspend fun awaitJobThenRun(job: Job, block: suspend (CoroutineScope) -> Unit, scope: CoroutineScope) {
        // join returns once the job completes, whether it succeeded, failed or was cancelled, so
        // the block runs in every case unless the caller itself is cancelled.
        job.join()
        block(scope)
    }

    suspend fun detectGestures(scope: CoroutineScope, input: PointerInputHandle, state: GestureState) {
        // UNDISPATCHED starts the gesture loop on the current thread up to its first suspension,
        // so it is already running before gesture detection begins.
        scope.launch(start = CoroutineStart.UNDISPATCHED, block = GestureLoopTask(state, null))
        GestureDetection.detectGestures(input, GestureTask(state, scope, null, 4))
    }

    suspend fun runEffect(scope: CoroutineScope, effect: ScopedEffect, input: EffectInput) {
        effect.invoke(scope, input)
    }

    suspend fun collectStateOnDispatcher(scope: ProducedState<Any?>, context: CoroutineContext, flow: StateFlow<Any?>) {
        // Mirrors forwardFlow for a StateFlow: direct collection for an empty context, otherwise a
        // withContext switch.
        if (context == EmptyCoroutineContext) {
            flow.collect(ProducedValueCollector(scope, 2))
        } else {
            withContext(context, StateForwardTask(flow, scope, null, 2))
        }
    }

}
