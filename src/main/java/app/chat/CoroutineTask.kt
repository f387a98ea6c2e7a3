package app.chat

import android.content.ContentValues
import android.os.Process
import android.util.Log
import android.view.View
import android.view.textclassifier.TextClassifier
import androidx.lifecycle.l0_2
import animation.FloatAnimator
import animation.MotionSpec
import animation.NoOpFunction
import collection.InteractionList
import com.lorvevia.offlineaigirlfriend.R
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
import com.lorvevia.offlineaigirlfriend.service.InferenceService
import cursor.CursorBlinkState
import cursor.EventTarget
import cursor.ForwardingCollector
import cursor.LifecycleHost
import cursor.SelectionEventSource
import app.di.AppContextHolder
import app.onboarding.OnboardingState.EnterFirstName
import app.onboarding.OnboardingState.ModelDownloadPrompt
import app.onboarding.OnboardingState.OnboardingComplete
import app.onboarding.OnboardingState.SubmittingFirstName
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import model.ChatMessage
import model.Sender
import modifier.ModifierNode
import mutex.MutationPriority
import node.AnimatedElement
import node.CancellationHandler
import node.TapTarget
import onboarding.OnboardingViewModel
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
import app.chat2.ChatViewModel
import app.chat2.ResponseCollector

/**
 * Runs one of several coroutine bodies chosen by [caseId]; [firstArg] and [secondArg]
 * hold the values that body works on.
 */
class CoroutineTask(
    private val caseId: Int,
    private val firstArg: Any?,
    private val secondArg: Any?,
) {

    /**
     * Any caseId outside 0..28 runs dismiss().
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? = when (caseId) {
        0 -> saveMessage()
        1 -> runBlock(scope)
        2 -> handleSelectionGestures()
        3 -> trackInteractions()
        4 -> detectTap()
        5 -> sendMessage()
        6 -> submitFirstName()
        7 -> releaseModel()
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

    suspend fun saveMessage() {
        val chatDatabase = firstArg as ChatDatabase
        val writableDatabase = chatDatabase.writableDatabase
        val message = ContentValues()
        val chatMessage = secondArg as ChatMessage
        message.put("id", chatMessage.id)
        message.put("content", chatMessage.text)
        message.put("sender", chatMessage.sender.name)
        message.put("timestamp", chatMessage.timestamp)
        // A missing emotion is stored as SQL NULL.
        message.put("emotion", chatMessage.emotion?.name)
        message.put("imagePath", chatMessage.imagePath)
        // The boolean is stored as the integer 1 or 0.
        message.put("isLockedImage", if (chatMessage.isLockedImage) 1 else 0)
        writableDatabase.insert("messages", null, message)
        // The insert runs on the caller's dispatcher; only the change notification is moved to IO,
        // and it fires after the row is written.
        withContext(Dispatchers.IO) { chatDatabase.notifyMessagesChanged() }
    }

    suspend fun runBlock(scope: CoroutineScope) {
        @Suppress("UNCHECKED_CAST")
        val block = secondArg as suspend (CoroutineScope) -> Any?
        block(scope)
    }

    suspend fun handleSelectionGestures() {
        handleGestures(firstArg as SelectionGestureScope, secondArg as GestureHandler)
    }

    suspend fun trackInteractions() {
        val indicationFlags = (firstArg as IndicationNode).flags
        val interactionSource = secondArg as InteractionSource
        val pressInteractions = InteractionList()
        val hoverInteractions = InteractionList()
        val focusInteractions = InteractionList()
        // All three flags start false, so no state from an earlier collection remains on the node.
        indicationFlags.setPressed(false)
        indicationFlags.setHovered(false)
        indicationFlags.setFocused(false)
        interactionSource.interactions.collect(
            InteractionTracker(pressInteractions, indicationFlags, hoverInteractions, focusInteractions)
        )
    }

    suspend fun detectTap() {
        val tapTarget = firstArg as TapTarget
        val onTap = TapHandler(secondArg as TextFieldTarget, 1)
        val onPress = TapDefaults.noOpPress
        coroutineScope { detectTaps(tapTarget, null, null, onPress, onTap) }
    }

    suspend fun sendMessage() {
        val input = firstArg as String
        val chatViewModel = secondArg as ChatViewModel
        val uiState = chatViewModel.uiState
        try {
            chatViewModel.addMessage(ChatMessage(text = input, sender = Sender.USER))
            // The input is cleared and generation is flagged before the model runs. On failure,
            // the catch resets the generating and typing flags, but the cleared input text stays
            // cleared.
            uiState.update { it.copy(currentInput = "", isGenerating = true) }
            val emotion = uiState.value.characterState.emotion
            // The typing animation is chosen from the emotion current before generation, and that
            // same emotion is handed to the collector.
            val typingAnimation = "all_assets/typing/" + emotion.folder
            uiState.update { it.copy(characterState = it.characterState.copy(isTyping = true, typingPath = typingAnimation)) }
            // Only messages of the current session, at most the last 24, go to the model
            val sessionMessages = uiState.value.messages.filter { it.timestamp >= chatViewModel.sessionStartTime }
            // For example, 30 session messages send only the last 24, while 10 send all 10.
            val history = if (sessionMessages.size > 24) sessionMessages.takeLast(24) else sessionMessages
            val engine = chatViewModel.inferenceEngine as LlamaCppInferenceEngine
            engine.generateResponse(history).collect(ResponseCollector(emotion, chatViewModel, input, 0))
        } catch (exception: Exception) {
            uiState.update {
                it.copy(
                    isGenerating = false,
                    characterState = it.characterState.copy(isTyping = false, typingPath = null),
                    error = "Failed to generate response: ${exception.message}",
                )
            }
        }
    }

    suspend fun submitFirstName() {
        val viewModel = firstArg as OnboardingViewModel
        val name = secondArg as String
        try {
            viewModel.isLoading.value = true
            viewModel.errorMessage.value = null
            println("OnboardingViewModel: [FirstName] Loading started")
            // The blank check comes first, so an all-space name reports "Please enter your name"
            // rather than "too short".
            if (name.isBlank()) {
                println("OnboardingViewModel: [FirstName] Validation failed - blank name")
                viewModel.errorMessage.value = "Please enter your name"
                viewModel.isLoading.value = false
                return
            }
            if (name.length < 2) {
                println("OnboardingViewModel: [FirstName] Validation failed - name too short")
                viewModel.errorMessage.value = "Name seems too short"
                viewModel.isLoading.value = false
                return
            }
            println("OnboardingViewModel: [FirstName] Validation passed")
            viewModel.onboardingState.value = SubmittingFirstName(name)
            println("OnboardingViewModel: [FirstName] State changed to SubmittingFirstName")
            println("OnboardingViewModel: [FirstName] Saving username to preferences...")
            (viewModel.preferences as DataStorePreferencesRepository).saveUsername(name.trim())
            println("OnboardingViewModel: [FirstName] Username saved successfully")
            val modelExists = AppContextHolder.provideModelDownloader(viewModel.preferences).isModelDownloaded()
            if (!modelExists) {
                println("OnboardingViewModel: [FirstName] Model not found, showing download prompt")
                viewModel.onboardingState.value = ModelDownloadPrompt
            } else {
                println("OnboardingViewModel: [FirstName] Model already exists, skipping download")
                (viewModel.preferences as DataStorePreferencesRepository).setModelDownloaded(true)
                viewModel.onboardingState.value = OnboardingComplete
            }
            println("OnboardingViewModel: [FirstName] State changed to: " + viewModel.onboardingState.value)
        } catch (exception: Exception) {
            println("OnboardingViewModel: [FirstName] Exception: " + exception.message)
            exception.printStackTrace()
            viewModel.errorMessage.value = exception.message ?: "Failed to save name"
            // Any failure returns the flow to name entry, even after SubmittingFirstName was set.
            viewModel.onboardingState.value = EnterFirstName
        } finally {
            // This runs on every path, including the early validation returns, so loading always
            // ends as false.
            viewModel.isLoading.value = false
            println("OnboardingViewModel: [FirstName] Loading finished")
        }
    }

    suspend fun releaseModel() {
        val inferenceService = secondArg as InferenceService
        try {
            val engine = AppContextHolder.inferenceEngine.value as LlamaCppInferenceEngine
            // Generation is cancelled before the engine is released, so no running generation is
            // left using a released engine.
            engine.cancelGeneration()
            engine.release()
        } catch (exception: Exception) {
            Log.e("InferenceService", "Failed to release model on task removed", exception)
        } finally {
            // The service stops and the process is killed even when release threw. Nothing runs
            // after killProcess.
            inferenceService.stopSelf()
            Process.killProcess(Process.myPid())
        }
    }

    suspend fun forwardSelectionEvents() {
        // Event collection waits for one frame first. If events() returns null, nothing is
        // collected.
        frameClockOf(coroutineContext).withFrameNanos(FrameTimeAdapter(1, NoOpFunction(13)))
        val events = (firstArg as SelectionEventSource).events() ?: return
        events.collect(ForwardingCollector(secondArg as EventTarget, 0))
    }

    suspend fun blinkCursor(): Nothing {
        val cursorState = secondArg as CursorBlinkState
        (firstArg as Job?)?.cancelAndJoin()
        try {
            cursorState.alpha.setValue(1f)
            // A cursor that should not blink stays fully visible until this coroutine is
            // cancelled.
            if (!cursorState.shouldBlink) awaitCancellation()
            while (true) {
                // One blink cycle lasts one second: 500 ms visible, then 500 ms hidden.
                delay(500L)
                cursorState.alpha.setValue(0f)
                delay(500L)
                cursorState.alpha.setValue(1f)
            }
        } finally {
            // The cursor is left hidden on every exit, cancellation included.
            cursorState.alpha.setValue(0f)
        }
    }

    suspend fun collectLifecycle(): Nothing {
        val lifecycleHost = firstArg as LifecycleHost
        val owner = secondArg as l0_2
        awaitLifecycle(lifecycleHost, owner)
    }

    suspend fun classifyText(): Any? {
        val classifier = firstArg as TextClassifier?
        if (classifier == null) return null
        @Suppress("UNCHECKED_CAST")
        val block = secondArg as suspend (TextClassifier) -> Any?
        return block(classifier)
    }

    suspend fun startInputSession(scope: CoroutineScope): Nothing {
        val sessionScope = scope as InputSessionScope
        val inputHost = secondArg as InputSessionHost
        // This never resumes normally. The session stays active until cancellation, and teardown
        // is left to the cancellation handler.
        suspendCancellableCoroutine<Nothing> { continuation ->
            val session = inputHost.session
            val service = session.service
            service.start()
            session.active.set(ActiveInputSession(session, service))
            continuation.invokeOnCancellation(CancellationHandler(2, sessionScope, inputHost))
        }
    }

    suspend fun collectInputState(): Nothing {
        val inputState = firstArg as StateFlow<*>
        inputState.collect(ForwardingCollector(secondArg as TextInputHost, 1))
    }

    suspend fun lifecycleBind() {
        val compositionHost = firstArg as CompositionHost
        val view = secondArg as View
        try {
            // This suspends until the host reports shutdown. The finally also runs if the
            // coroutine is cancelled first.
            compositionHost.state.first { it.isShutDown }
        } finally {
            // The tag is cleared only if it still points at this host. A context set on the view
            // by a newer host stays in place.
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

    suspend fun pollPopupPosition(scope: CoroutineScope) {
        val popup = secondArg as PopupHostView
        while (scope.isActive) {
            // A frame animation policy in the context is not supported here
            if (coroutineContext[FrameAnimationPolicy.Key] != null) {
                throw ClassCastException()
            }
            // The loop checks the position once per frame, not in a busy loop.
            frameClockOf(coroutineContext).withFrameNanos(PopupCallbacks.onFrame)
            val location = popup.locationOnScreen
            // A detached popup is skipped for this frame, but polling goes on while the scope is
            // active.
            if (!popup.isAttachedToWindow) {
                continue
            }
            // getLocationOnScreen writes into the same array, so the old coordinates must be read
            // before that call. The position is updated only when x or y actually changed.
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

    suspend fun resetAnimation() {
        val animator = (firstArg as AnimatedElement).animator as FloatAnimator
        animator.animateTo(0f, secondArg as MotionSpec)
    }

    suspend fun forwardInteractions() {
        val interactionSource = firstArg as InteractionSource
        interactionSource.interactions.collect(ForwardingCollector(secondArg as InteractionReceiver, 2))
    }

    suspend fun runInputScope() {
        val dragOwner = firstArg as DragOwner
        val dragEvent = secondArg as DragEvent
        dragOwner.mutex.mutateWith(dragOwner.scope, MutationPriority.UserInput) {
            dragOwner.drag(this, dragEvent)
        }
    }

    suspend fun processScrollEvents(scope: CoroutineScope) {
        val eventLoop = secondArg as ScrollEventLoop
        try {
            while (scope.isActive) {
                val event = eventLoop.events.receive()
                // Distances are converted for each event, so each event uses the density current
                // at that moment.
                val minDistance = eventLoop.density.toPx(GestureDefaults.minDistance)
                val maxDistance = eventLoop.density.toPx(GestureDefaults.maxDistance)
                eventLoop.handle(eventLoop.controller, event, minDistance, maxDistance)
            }
        } finally {
            // loopJob is cleared on every exit, cancellation included, so it never refers to a
            // loop that has ended.
            eventLoop.loopJob = null
        }
    }

    suspend fun runScroll() {
        @Suppress("UNCHECKED_CAST")
        val block = secondArg as suspend ScrollScope.() -> Unit
        (firstArg as ScrollableNode).controller.scroll(MutationPriority.UserInput, block)
    }

    suspend fun settleFling() {
        val flingEvent = firstArg as FlingEvent
        val sign = if (flingEvent.reversed) -1f else 1f
        val controller = (secondArg as ScrollNode).controller
        // The velocity packs x and y as two float bit patterns in one long
        val velocity = flingEvent.velocity
        // x lives in the upper 32 bits and y in the lower 32. When reversed is set, both
        // components are negated, so (3f, -2f) becomes (-3f, 2f).
        val x = Float.fromBits((velocity shr 32).toInt()) * sign
        val y = Float.fromBits((velocity and 0xffffffffL).toInt()) * sign
        // The mask keeps y's sign bits from spilling into the upper half that holds x. For
        // example, y = -2f has its top bit set, and without the mask it would overwrite x's bits.
        val scaled = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        controller.settle(scaled, false)
    }

    suspend fun finishAfterJob() {
        (firstArg as Job).join()
        (secondArg as DragSession).finish()
    }

    suspend fun collectInteractionList() {
        val interactions = ArrayList<Any?>()
        val interactionSource = firstArg as InteractionSource
        interactionSource.interactions.collect(ScopedCollector(3, interactions, secondArg as StateValue))
    }

    suspend fun dismiss() {
        val dismissibleHost = firstArg as DismissibleHost
        val offset = dismissibleHost.offsetAnimator
        // The target is the negated current offset, so 120 animates to -120. Visibility turns
        // false only after the animation returns, and the callback runs last.
        offset.animateTo(0f - offset.value)
        (dismissibleHost.visibility.isVisible as MutableValue).value = false
        (secondArg as Runnable).run()
    }
}
