/*
 * Runs one of many suspend bodies, chosen by caseId, with firstArg and secondArg cast to whatever
 * that body needs. An argument of the wrong type throws ClassCastException when invoke reaches the
 * cast. invoke runs the body in the caller's coroutine and passes the scope only to the bodies
 * that use it. Most bodies hand their work to a collector, gesture detector or animator.
 * blinkCursor, collectLifecycle, startInputSession and collectInputState are typed Nothing, so
 * they end only by an exception such as cancellation. Any caseId not listed goes to dismiss.
 */
package app.chat

import kotlinx.coroutines.CoroutineScope
import android.view.View
import android.view.textclassifier.TextClassifier
import androidx.lifecycle.l0_2
import animation.FloatAnimator
import animation.MotionSpec
import animation.NoOpFunction
import collection.InteractionList
import com.lorvevia.offlineaigirlfriend.R
import cursor.CursorBlinkState
import cursor.EventTarget
import cursor.ForwardingCollector
import cursor.LifecycleHost
import cursor.SelectionEventSource
import dismiss.DismissibleHost
import field.TextFieldTarget
import frame.FrameTimeAdapter
import frame.InteractionReceiver
import gesture.detectTaps
import gesture.handleGestures
import hover.InteractionHost
import indication.IndicationNode
import indication.InteractionTracker
import input.GestureHandler
import interaction.FocusGained
import interaction.FocusLost
import interaction.InteractionSource
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import modifier.ModifierNode
import mutex.MutationPriority
import node.AnimatedElement
import node.CancellationHandler
import node.TapTarget
import platform.FrameAnimationPolicy
import platform.InputSessionHost
import platform.InputSessionScope
import platform.TextInputHost
import platform.awaitLifecycle
import platform.compositionContextOf
import pointer.PointerScope
import pointerinput.PointerEventHandler
import popup.PopupCallbacks
import popup.PopupHostView
import runtime.CompositionHost
import runtime.MutableValue
import runtime.StateTarget
import runtime.StateValue
import runtime.frameClockOf
import scroll.DragEvent
import scroll.DragOwner
import scroll.DragSession
import scroll.FlingEvent
import scroll.GestureDefaults
import scroll.ScrollEventLoop
import scroll.ScrollNode
import scroll.ScrollScope
import scroll.ScrollableNode
import scroll.TapDefaults
import selection.SelectionGestureScope
import state.StateCollector
import text.ScopedCollector
import text.TapHandler

// The library cases of CoroutineTask (compose foundation/ui coroutine bodies), cut out of the app's dispatcher.
class CoroutineTask(
    private val caseId: Int,
    private val firstArg: Any?,
    private val secondArg: Any?,
) {
    /**
     * The result is the body's value: null or the block's result for classifyText, and Unit for
     * most others.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? = when (caseId) {
        1 -> runBlock(scope)
        2 -> handleSelectionGestures()
        3 -> trackInteractions()
        4 -> detectTap()
        8 -> forwardSelectionEvents()
        9 -> blinkCursor()
        10 -> collectLifecycle()
        11 -> classifyText()
        12 -> startInputSession(scope)
        13 -> collectInputState()
        14 -> lifecycleBind()
        15 -> handlePointerInput()
        16 -> runCollector()
        17 -> pollPopupPosition(scope)
        18 -> emitFocusGained()
        19 -> emitFocusLost()
        20 -> collectSession(scope)
        21 -> resetAnimation()
        22 -> forwardInteractions()
        23 -> runInputScope()
        24 -> processScrollEvents(scope)
        25 -> runScroll()
        26 -> settleFling()
        27 -> finishAfterJob()
        28 -> collectInteractionList()
        else -> dismiss()
    }

    /**
     * secondArg must be a suspend (CoroutineScope) lambda; firstArg is not read. The block's own
     * result is dropped.
     */
    suspend fun runBlock(scope: CoroutineScope) {
        @Suppress("UNCHECKED_CAST")
        val block = secondArg as suspend (CoroutineScope) -> Any?
        block(scope)
    }

    suspend fun handleSelectionGestures() {
        handleGestures(firstArg as SelectionGestureScope, secondArg as GestureHandler)
    }

    /**
     * All three flags are reset before collecting, so nothing from an earlier collection stays
     * set. Separate press, hover and focus lists go to InteractionTracker, which receives each
     * emitted interaction for as long as the source is collected.
     */
    suspend fun trackInteractions() {
        val indicationFlags = (firstArg as IndicationNode).flags
        val interactionSource = secondArg as InteractionSource
        val pressInteractions = InteractionList()
        val hoverInteractions = InteractionList()
        val focusInteractions = InteractionList()
        indicationFlags.setPressed(false)
        indicationFlags.setHovered(false)
        indicationFlags.setFocused(false)
        interactionSource.interactions.collect(
            InteractionTracker(pressInteractions, indicationFlags, hoverInteractions, focusInteractions)
        )
    }

    /**
     * coroutineScope returns only after detectTaps and anything it launches have finished. The
     * handler is TapHandler case 1 on the text field target, and the press callback does nothing.
     */
    suspend fun detectTap() {
        val tapTarget = firstArg as TapTarget
        val onTap = TapHandler(secondArg as TextFieldTarget, 1)
        val onPress = TapDefaults.noOpPress
        coroutineScope { detectTaps(tapTarget, null, null, onPress, onTap) }
    }


    /**
     * Waits for one frame before subscribing. A null events() returns without collecting anything.
     */
    suspend fun forwardSelectionEvents() {
        frameClockOf(coroutineContext).withFrameNanos(FrameTimeAdapter(1, NoOpFunction(13)))
        val events = (firstArg as SelectionEventSource).events() ?: return
        events.collect(ForwardingCollector(secondArg as EventTarget, 0))
    }

    /**
     * The previous blinker, if any, is cancelled and joined first, so two blinkers never set the
     * same alpha. The cycle shows the cursor for 500 ms and hides it for 500 ms, a one-second
     * period. A cursor that should not blink stays at 1 until cancelled, and finally leaves it
     * hidden at 0.
     */
    suspend fun blinkCursor(): Nothing {
        val cursorState = secondArg as CursorBlinkState
        (firstArg as Job?)?.cancelAndJoin()
        try {
            cursorState.alpha.setValue(1f)
            if (!cursorState.shouldBlink) awaitCancellation()
            while (true) {
                delay(500L)
                cursorState.alpha.setValue(0f)
                delay(500L)
                cursorState.alpha.setValue(1f)
            }
        } finally {
            cursorState.alpha.setValue(0f)
        }
    }

    suspend fun collectLifecycle(): Nothing {
        val lifecycleHost = firstArg as LifecycleHost
        val owner = secondArg as l0_2
        awaitLifecycle(lifecycleHost, owner)
    }

    /**
     * With no classifier the block never runs and the result is null.
     */
    suspend fun classifyText(): Any? {
        val classifier = firstArg as TextClassifier?
        if (classifier == null) return null
        @Suppress("UNCHECKED_CAST")
        val block = secondArg as suspend (TextClassifier) -> Any?
        return block(classifier)
    }

    /**
     * Starts the service before recording the active session, then suspends for good. Only
     * cancellation ends it, and cancellation runs CancellationHandler case 2 with the session
     * scope and the host.
     */
    suspend fun startInputSession(scope: CoroutineScope): Nothing {
        val sessionScope = scope as InputSessionScope
        val inputHost = secondArg as InputSessionHost
        suspendCancellableCoroutine<Nothing> { continuation ->
            val session = inputHost.session
            val service = session.service
            service.start()
            session.active.set(ActiveInputSession(session, service))
            continuation.invokeOnCancellation(CancellationHandler(2, sessionScope, inputHost))
        }
    }

    /**
     * A StateFlow never completes, so this collection ends only by cancellation.
     */
    suspend fun collectInputState(): Nothing {
        val inputState = firstArg as StateFlow<*>
        inputState.collect(ForwardingCollector(secondArg as TextInputHost, 1))
    }

    /**
     * Waits until the host's state reports isShutDown. finally also runs on cancellation; it
     * clears the view's composition-context tag only while that tag still points to this host, so
     * a host set later is kept.
     */
    suspend fun lifecycleBind() {
        val compositionHost = firstArg as CompositionHost
        val view = secondArg as View
        try {
            compositionHost.state.first { it.isShutDown }
        } finally {
            if (compositionContextOf(view) == compositionHost) {
                view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
            }
        }
    }

    suspend fun handlePointerInput() {
        handleGestures(firstArg as PointerScope, PointerEventHandler(secondArg as ModifierNode, 17))
    }

    suspend fun runCollector() {
        val flow = firstArg as Flow<*>
        flow.collect(StateCollector(secondArg as StateTarget, 1))
    }

    /**
     * Each frame reads the popup's stored location, then overwrites that array from the compose
     * view's current position. A stored (100, 200) against a new (100, 260) calls updatePosition.
     * While the popup is detached, the comparison is skipped until a later frame.
     */
    suspend fun pollPopupPosition(scope: CoroutineScope) {
        val popup = secondArg as PopupHostView
        while (scope.isActive) {
            // A frame animation policy in the context is not supported here
            if (coroutineContext[FrameAnimationPolicy.Key] != null) {
                throw ClassCastException()
            }
            frameClockOf(coroutineContext).withFrameNanos(PopupCallbacks.onFrame)
            val location = popup.locationOnScreen
            if (!popup.isAttachedToWindow) {
                continue
            }
            val oldX = location[0]
            val oldY = location[1]
            popup.composeView.getLocationOnScreen(location)
            if (oldX != location[0] || oldY != location[1]) {
                popup.updatePosition()
            }
        }
    }

    suspend fun emitFocusGained() {
        val interactionSource = firstArg as InteractionSource
        interactionSource.emit(secondArg as FocusGained)
    }

    suspend fun emitFocusLost() {
        val interactionSource = firstArg as InteractionSource
        interactionSource.emit(secondArg as FocusLost)
    }

    suspend fun collectSession(scope: CoroutineScope) {
        val interactionHost = secondArg as InteractionHost
        interactionHost.interactionSource.interactions.collect(ScopedCollector(2, interactionHost, scope))
    }

    /**
     * The animator must be a FloatAnimator. It animates back to 0 with the spec given in
     * secondArg.
     */
    suspend fun resetAnimation() {
        val animator = (firstArg as AnimatedElement).animator as FloatAnimator
        animator.animateTo(0f, secondArg as MotionSpec)
    }

    suspend fun forwardInteractions() {
        val interactionSource = firstArg as InteractionSource
        interactionSource.interactions.collect(ForwardingCollector(secondArg as InteractionReceiver, 2))
    }

    /**
     * The drag runs as the block passed to dragOwner.mutex.mutateWith at UserInput priority, and
     * receives that block's receiver.
     */
    suspend fun runInputScope() {
        val dragOwner = firstArg as DragOwner
        val dragEvent = secondArg as DragEvent
        dragOwner.mutex.mutateWith(dragOwner.scope, MutationPriority.UserInput) {
            dragOwner.drag(this, dragEvent)
        }
    }

    /**
     * Each event's min and max distances are converted to pixels through the current density at
     * handling time. finally clears loopJob whether the loop ends by cancellation or by an
     * exception.
     */
    suspend fun processScrollEvents(scope: CoroutineScope) {
        val eventLoop = secondArg as ScrollEventLoop
        try {
            while (scope.isActive) {
                val event = eventLoop.events.receive()
                val minDistance = eventLoop.density.toPx(GestureDefaults.minDistance)
                val maxDistance = eventLoop.density.toPx(GestureDefaults.maxDistance)
                eventLoop.handle(eventLoop.controller, event, minDistance, maxDistance)
            }
        } finally {
            eventLoop.loopJob = null
        }
    }

    suspend fun runScroll() {
        @Suppress("UNCHECKED_CAST")
        val block = secondArg as suspend ScrollScope.() -> Unit
        (firstArg as ScrollableNode).controller.scroll(MutationPriority.UserInput, block)
    }

    /**
     * The high 32 bits hold x and the low 32 bits hold y. Reversed, x = 2.0 and y = -3.0 become
     * -2.0 and 3.0 and are packed again. The 0xffffffffL mask keeps y's sign bit out of the upper
     * half.
     */
    suspend fun settleFling() {
        val flingEvent = firstArg as FlingEvent
        val sign = if (flingEvent.reversed) -1f else 1f
        val controller = (secondArg as ScrollNode).controller
        // The velocity packs x and y as two float bit patterns in one long
        val velocity = flingEvent.velocity
        val x = Float.fromBits((velocity shr 32).toInt()) * sign
        val y = Float.fromBits((velocity and 0xffffffffL).toInt()) * sign
        val scaled = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        controller.settle(scaled, false)
    }

    /**
     * join waits for the job to finish however it ends, and only then finishes the drag session.
     */
    suspend fun finishAfterJob() {
        (firstArg as Job).join()
        (secondArg as DragSession).finish()
    }

    /**
     * Each call collects into a new list, handed to ScopedCollector case 3 together with the state
     * value.
     */
    suspend fun collectInteractionList() {
        val interactions = ArrayList<Any?>()
        val interactionSource = firstArg as InteractionSource
        interactionSource.interactions.collect(ScopedCollector(3, interactions, secondArg as StateValue))
    }

    /**
     * Animates the offset to the negative of its current value, so 120 animates to -120. After
     * animateTo returns, it marks the host invisible and then runs the Runnable in secondArg.
     */
    suspend fun dismiss() {
        val dismissibleHost = firstArg as DismissibleHost
        val offset = dismissibleHost.offsetAnimator
        offset.animateTo(0f - offset.value)
        (dismissibleHost.visibility.isVisible as MutableValue).value = false
        (secondArg as Runnable).run()
    }
}
