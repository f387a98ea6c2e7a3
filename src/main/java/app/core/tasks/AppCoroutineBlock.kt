package app.core.tasks

import android.content.Intent
import android.util.Log
import app.animation.LockedMutationTask
import app.animation.MutationPriority
import model.AssetRef
import model.ChatMessage
import model.DownloadState
import model.Emotion
import app.onboarding.OnboardingState.PhoneInput
import app.onboarding.OnboardingState.IntroResuming
import app.onboarding.OnboardingState.PhoneConfirmation
import app.onboarding.OnboardingState.OnboardingComplete
import app.onboarding.OnboardingState
import model.Sender
import app.chat2.ChatUiState
import app.chat2.ChatViewModel
import app.chat.viewmodel.SyncingCollector
import app.di.AppContextHolder
import app.data.FlowForwardTask
import app.chat.PreferenceFlow
import app.chat.DataStorePreferencesRepository
import app.download.ModelDownloader
import app.flow.ProducedValueCollector
import app.flowtasks.StateForwardTask
import app.foundation.AnimatedValue
import app.foundation.ScrollPosition
import app.gestures.StateReader
import app.greetings.Greetings
import app.handlers.SessionHandler
import app.inference.InferenceEngine
import app.interaction.InteractionEmitter
import app.interaction.InteractionEnd
import app.interaction.InteractionStart
import app.layout.ValueReader
import app.lifecycle.GenerationLifecycleListener
import app.navigation.Screen
import app.nodes.LayoutNodeHandle
import app.onboarding.OnboardingViewModel
import app.platform.EffectInput
import app.platform.SnapshotApplySignal
import app.pointer.BoundsSource
import app.pointer.PointerChange
import app.pointer.PointerInputHandle
import app.requests.IndexedCallback
import app.runtime.GestureTask
import app.runtime.NativeGenerationTask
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
import app.state.MutableValueState
import app.state.ObservedState
import app.state.ProducedState
import app.state.ScopedEffect
import app.transition.GestureSession
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
import com.lorvevia.offlineaigirlfriend.service.InferenceService
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class AppCoroutineBlock {

    suspend fun bringChildIntoView(
        responder: ViewportResponder,
        coordinates: LayoutNodeHandle,
        boundsSource: BoundsSource
    ) {
        val viewport = responder.viewport
        val childBounds = ChildRectFunction(responder, coordinates, boundsSource)
        val currentBounds = childBounds.invoke()
        // Nothing to do when the child's bounds are unknown or already fully inside the viewport.
        if (currentBounds == null || viewport.isFullyVisible(currentBounds)) return
        suspendCancellableCoroutine<Unit> { continuation ->
            val request = ViewRequest(childBounds, continuation)
            val queue = viewport.requestQueue
            val requests = queue.requests
            // Bounds are read again inside the suspension. If they are gone by now, the caller
            // resumes at once and nothing is queued.
            val requestBounds = childBounds.invoke()
            if (requestBounds == null) {
                continuation.resume(Unit)
            } else {
                // The cancellation callback is registered before the request is queued.
                continuation.invokeOnCancellation(IndexedCallback(27, queue, request))
                // Queue the request right after the newest one whose bounds contain it
                run enqueue@{
                    // Scans from the newest request back to the oldest, so the new request lands
                    // right after the most recent request whose bounds fully contain it.
                    for (index in (0 until requests.size).reversed()) {
                        val otherBounds = (requests.content[index] as ViewRequest).currentBounds.invoke()
                        if (otherBounds != null) {
                            val intersection = requestBounds.intersection(otherBounds)
                            // An intersection equal to requestBounds means the new bounds lie
                            // wholly inside the other request's bounds.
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
                    // goes to the front of the queue.
                    requests.add(0, request)
                }
                // Starts the animation only if none is running. A running animation serves newly
                // queued requests too.
                if (!viewport.animationRunning) {
                    viewport.launchAnimation(0L)
                }
            }
        }
    }

    suspend fun initializeModel(chat: ChatViewModel, message: String, modelPath: String) {
        val engine: InferenceEngine = chat.inferenceEngine
        val uiState = chat.uiState
        try {
            // An engine that is already loaded skips initialization and starts the conversation
            // directly.
            if (engine.isReady()) {
                uiState.update { it.copy(modelState = DownloadState.Finished) }
                chat.startConversation(message)
                return
            }
            uiState.update { it.copy(modelState = DownloadState.Loading) }
            val userName = uiState.value.username
            // trimIndent strips the common indentation and the blank first and last lines. The
            // user name is inserted twice.
            val systemPrompt = ("\n            You are a loving and playful girlfriend.\n            You are talking to your boyfriend, whose real name is " +
                    userName +
                    ".\n            ask open ended questions often.\n            Keep replies conversational and adapt your tone to " +
                    userName + ".\n        ").trimIndent()
            val result = engine.initialize(modelPath, systemPrompt)
            if (result.isSuccess) {
                uiState.update { it.copy(modelState = DownloadState.Finished) }
                chat.startConversation(message)
                return
            }
            uiState.update {
                it.copy(modelState = DownloadState.Error(result.exceptionOrNull()?.message ?: "Unknown error", true))
            }
        } catch (e: Exception) {
            // Exceptions thrown by initialize end up as a ModelError, just like a failed Result.
            uiState.update { it.copy(modelState = DownloadState.Error(e.message ?: "Failed to initialize", true)) }
        }
    }

    suspend fun loadUserData(chat: ChatViewModel) {
        try {
            // Falls back to "there" when no user name is stored.
            val username = PreferenceFlow<String?>((chat.preferences as DataStorePreferencesRepository).dataStore.data, 3)
                .first() as String? ?: "there"
            val greeting = AssetRef(
                Emotion.NEUTRAL,
                Greetings.build(Emotion.NEUTRAL, Greetings.messages.random()),
                null,
                false,
                null
            )
            // The history query runs on the IO dispatcher.
            val dbHistory = withContext(Dispatchers.IO) { chat.chatDatabase.getAllMessages() }
            val messagesWithDateSeparators = chat.insertDateSeparators(dbHistory)
            chat.uiState.update {
                it.copy(messages = messagesWithDateSeparators, characterState = greeting, username = username)
            }
        } catch (e: Exception) {
            // On failure, messages and character state keep their previous values; only the error
            // is set.
            chat.uiState.update { it.copy(error = "Failed to load user data: ${e.message}") }
        }
    }

    suspend fun submitPhoneNumber(phone: String, viewModel: OnboardingViewModel) {
        viewModel.loading.value = true
        viewModel.error.value = null
        println("OnboardingViewModel: Loading started")

        try {
            // Blank input and inputs shorter than 10 characters are rejected before any network
            // call. The finally block still runs after these returns.
            if (phone.isBlank()) {
                println("OnboardingViewModel: Validation failed - blank phone")
                viewModel.error.value = "Please enter a phone number"
                viewModel.loading.value = false
                return
            } else if (phone.length < 10) {
                println("OnboardingViewModel: Validation failed - too short")
                viewModel.error.value = "Phone number seems too short"
                viewModel.loading.value = false
                return
            }

            // Set submitting phone state
            println("OnboardingViewModel: Setting state to PhoneConfirmation")
            viewModel.state.value = PhoneConfirmation(phone)

            // Call Firebase to authenticate user
            println("OnboardingViewModel: Calling Firebase repository")
            val preferencesData = (viewModel.preferences as DataStorePreferencesRepository).dataStore.data
            val fetchedUsername = PreferenceFlow<String?>(preferencesData, 0).first() as String?
            val fetchedSetting = PreferenceFlow<String?>(
                (viewModel.preferences as DataStorePreferencesRepository).dataStore.data,
                2
            ).first() as String?
            val authResult = viewModel.authRepository.authenticate(
                phone,
                fetchedUsername,
                fetchedSetting
            )
            println("OnboardingViewModel: Firebase result: ${authResult.isSuccess}")

            authResult.onFailure { error ->
                println("OnboardingViewModel: Auth failed")
                viewModel.error.value = error.message ?: "Failed to authenticate. Please try again."
                viewModel.state.value = PhoneInput
                // onFailure is inline, so this return leaves submitPhoneNumber. setPhone is
                // skipped, and the finally block still clears loading.
                return
            }

            // The phone flag is stored only after authentication succeeded.
            viewModel.preferences.setPhone(true)
            println("OnboardingViewModel: Phone saved to preferences")
            println("OnboardingViewModel: Setting state to IntroResuming")
            viewModel.state.value = IntroResuming
            println("OnboardingViewModel: State is now: ${viewModel.state.value}")
        } catch (e: Exception) {
            println("OnboardingViewModel: Exception caught: ${e.message}")
            e.printStackTrace()
            viewModel.error.value = e.message ?: "An error occurred"
            // Any exception sends the user back to phone entry with the message shown.
            viewModel.state.value = PhoneInput
        } finally {
            viewModel.loading.value = false
            println("OnboardingViewModel: Loading finished")
        }
    }

    suspend fun runSession(session: GestureSession, handler: SessionHandler) {
        try {
            // onEnd runs even when the handler throws or is cancelled.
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
        flow(SnapshotFlowBody(ValueReader(position, 11), null))
            .collect(SyncingCollector(scope, position, target, 1))
    }

    suspend fun followObservedState(scope: CoroutineScope, observed: ObservedState, animated: AnimatedValue) {
        flow(SnapshotFlowBody(StateReader(observed, 1), null))
            .collect(ScopedFlowCollector(1, animated, scope))
    }

    suspend fun sendSnapshotChanges(channel: Channel<Unit>) {
        channel.consumeEach {
            // The flag is reset before checking, so a change recorded during the check schedules
            // another signal instead of being lost.
            SnapshotApplySignal.scheduled.set(false)
            var changed = false
            // The lock is held only to read the modified set. notifyApply is called outside it.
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
        // With an empty context the flow is collected in the caller's context. Otherwise
        // collection moves to the given context.
        if (context == EmptyCoroutineContext) {
            source.collect(ProducedValueCollector(scope, 0))
        } else {
            withContext(context, FlowForwardTask(source, scope, null, 16))
        }
    }

    suspend fun emitEndThenDispose(source: InteractionEmitter, interaction: InteractionEnd, handle: DisposableHandle?) {
        // The handle is disposed only after the emit returns. A null handle is skipped.
        source.emit(interaction)
        handle?.dispose()
    }

    suspend fun emitStartThenDispose(source: InteractionEmitter, interaction: InteractionStart, handle: DisposableHandle?) {
        source.emit(interaction)
        handle?.dispose()
    }

    suspend fun runScrolling(
        state: ScrollStateHolder,
        block: suspend (ScrollScopeHandle) -> Unit,
        scope: ScrollScopeHandle
    ) {
        // inProgress is cleared in finally, so it drops back to false on exceptions and
        // cancellation too.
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
        // Same as runScrolling: inProgress is cleared in finally on every exit.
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
        // The scope is set before the block runs, so the drag relay works against this scroll
        // scope.
        node.currentScope = scope
        block(node.dragRelay)
    }

    suspend fun handlePress(
        onPress: suspend (PressTracker, Long) -> Unit,
        tracker: PressTracker,
        change: PointerChange
    ) {
        onPress(tracker, change.position)
    }

    suspend fun awaitJobThenRun(job: Job, block: suspend (CoroutineScope) -> Unit, scope: CoroutineScope) {
        // join returns once the job has finished, whether it completed or was cancelled. The block
        // runs after that.
        job.join()
        block(scope)
    }

    suspend fun detectGestures(scope: CoroutineScope, input: PointerInputHandle, state: GestureState) {
        // UNDISPATCHED starts the loop in this thread up to its first suspension, before gesture
        // detection begins.
        scope.launch(start = CoroutineStart.UNDISPATCHED, block = GestureLoopTask(state, null))
        GestureDetection.detectGestures(input, GestureTask(state, scope, null, 4))
    }

    suspend fun checkModelDownloaded(
        downloader: ModelDownloader,
        viewModel: OnboardingViewModel,
        state: MutableValueState<Screen>
    ) {
        val modelExists = downloader.isDownloaded()
        println("AppNavigation: [ChatScreen] Model downloaded check: $modelExists")
        // A missing model sends navigation to onboarding and resets the onboarding flow.
        if (!modelExists) {
            println("AppNavigation: [ChatScreen] Navigating to Onboarding screen for download")
            state.value = Screen.Onboarding
            viewModel.reset()
        } else {
            println("AppNavigation: [ChatScreen] Model already downloaded")
        }
    }

    suspend fun preloadModelAsync(
        engine: InferenceEngine,
        modelPath: String,
        config: String
    ) {
        // Preload failures, both a failed Result and a thrown Throwable, are only logged. The
        // caller never sees them.
        try {
            engine.initialize(modelPath, config)
                .onSuccess {
                    println("AppNavigation: [ModelPreload] ✅ Model initialized successfully")
                }
                .onFailure { error ->
                    println("AppNavigation: [ModelPreload] ❌ Model initialization failed: ${error.message}")
                }
        } catch (e: Throwable) {
            println("AppNavigation: [ModelPreload] ❌ Async init error: ${e.message}")
        }
    }

    suspend fun navigateWhenReady(
        downloader: ModelDownloader,
        current: MutableValueState<OnboardingState>,
        state: MutableValueState<Screen>
    ) {
        // Navigates to chat only when onboarding is complete and the model is on disk. Otherwise
        // the state is left unchanged.
        if (current.value !is OnboardingComplete) return
        val modelExists = downloader.isDownloaded()
        if (modelExists) {
            println("AppNavigation: [Transition] Onboarding complete and model ready, navigating to Chat")
            state.value = Screen.Chat
        }
    }

    suspend fun enforceMinimumDelay(chat: ChatUiState, last: ChatMessage?, state: MutableValueState<Boolean>) {
        // When generation stops, the flag is cleared at once with no delay.
        if (!chat.isGenerating) {
            state.value = false
        } else {
            // If user sent a message less than 6 seconds ago, delay
            if (last != null && last.sender == Sender.USER) {
                // last.timestamp is compared with currentTimeMillis, so it is taken as epoch
                // milliseconds. For example, a user message sent 2500 ms ago means a wait of 3500
                // ms before the flag is set.
                val elapsed = System.currentTimeMillis() - last.timestamp
                if (elapsed < 6000) {
                    delay(6000 - elapsed)
                }
            }

            state.value = true
        }
    }

    suspend fun runEffect(scope: CoroutineScope, effect: ScopedEffect, input: EffectInput) {
        effect.invoke(scope, input)
    }

    suspend fun collectStateOnDispatcher(scope: ProducedState<Any?>, context: CoroutineContext, flow: StateFlow<Any?>) {
        // Same dispatch rule as forwardFlow.
        if (context == EmptyCoroutineContext) {
            flow.collect(ProducedValueCollector(scope, 2))
        } else {
            withContext(context, StateForwardTask(flow, scope, null, 2))
        }
    }

    suspend fun generateResponse(
        collector: FlowCollector<String>,
        engine: LlamaCppInferenceEngine,
        messages: List<ChatMessage>
    ) {
        try {
            // Wait until a running model load has finished
            while (engine.loadingModel) {
                // Polls the loading flag every 100 ms rather than failing while a load is in
                // progress.
                delay(100L)
            }
            if (!engine.modelLoaded) {
                throw IllegalStateException("Model not loaded. Call initialize() first.")
            }
            if (messages.isEmpty()) {
                throw IllegalArgumentException("Messages list cannot be empty")
            }
            if (engine.generating) {
                throw IllegalStateException("Generation already in progress. Cancel current generation first.")
            }
            // Cleared again in cleanupGeneration, which the finally block runs on every exit,
            // including the precondition throws above.
            engine.generating = true

            // Listener failures are only logged and never stop the generation.
            try {
                GenerationLifecycleListener.onGenerationStarted()
                Log.i("LlamaCppInference", "Notified lifecycle listener: generation started")
            } catch (e: Exception) {
                Log.w("LlamaCppInference", "Lifecycle listener error on start: ${e.message}")
            }

            Log.i("LlamaCppInference", "Generating response for ${messages.size} messages")

            // Merge consecutive messages of the same role; system messages are skipped
            val roles = ArrayList<String>()
            val contents = ArrayList<String>()
            var current = ""
            var currentRole = "user"
            for (message in messages) {
                val sender = message.sender
                if (sender != Sender.SYSTEM) {
                    val role = if (sender == Sender.USER) "user" else "assistant"
                    // A conversation must open with a user turn. If the first kept message is from
                    // the assistant, a placeholder user turn goes first. For example, [assistant
                    // "hi", user "hey", user "you?"] gives roles [user, assistant, user] and
                    // contents ["(User opened the chat)", "hi", "hey\n\nyou?"].
                    if (roles.isEmpty() && current.length == 0 && role == "assistant") {
                        roles.add("user")
                        contents.add("(User opened the chat)")
                        currentRole = "assistant"
                    }
                    if (role == currentRole) {
                        // Consecutive texts from the same role are joined with a blank line into
                        // one turn.
                        current = if (current.length == 0) message.text else current + "\n\n" + message.text
                    } else {
                        // An empty accumulated turn is never emitted, so messages with empty text
                        // produce no turn of their own.
                        if (current.length > 0) {
                            roles.add(currentRole)
                            contents.add(current)
                        }
                        current = message.text
                        currentRole = role
                    }
                }
            }
            // Flushes the last turn, which the loop only writes out when the role changes.
            if (current.length > 0) {
                roles.add(currentRole)
                contents.add(current)
            }

            // The system prompt goes into the first user turn
            if (roles.isNotEmpty() && roles[0] == "user") {
                contents[0] = engine.systemPrompt + "\n\n" + contents[0]
            } else {
                roles.add(0, "user")
                contents.add(0, engine.systemPrompt)
            }

            val roleArray = roles.toTypedArray()
            val contentArray = contents.toTypedArray()
            // The native call runs on the IO dispatcher so the calling dispatcher is not blocked.
            val response = withContext(
                Dispatchers.IO,
                NativeGenerationTask(engine, roleArray, contentArray, messages, null)
            ) as String?
            if (response == null) {
                throw RuntimeException("Native generation returned null")
            }
            // An empty response is still emitted to the collector; only the log line differs.
            if (response.length == 0) {
                Log.w("LlamaCppInference", "Generation was cancelled or produced empty response")
            } else {
                Log.i("LlamaCppInference", "Generated ${response.length} characters")
            }
            collector.emit(response)
        } catch (e: Exception) {
            Log.e("LlamaCppInference", "Generation failed", e)
            // Rethrown after logging so the collector sees the failure.
            throw e
        } finally {
            cleanupGeneration(engine)
        }
    }

    private fun cleanupGeneration(engine: LlamaCppInferenceEngine) {
        // Reset before the service stop, so the flag is cleared even if stopping throws.
        engine.generating = false

        try {
            // Stop foreground service
            val context = AppContextHolder.applicationContext
            if (InferenceService.isRunning) {
                context.stopService(Intent(context, InferenceService::class.java))
            }
            Log.i("LlamaCppInference", "Notified lifecycle listener: generation finished")
        } catch (e: Exception) {
            Log.w("LlamaCppInference", "Lifecycle listener error on finish: ${e.message}")
        }
    }
}
