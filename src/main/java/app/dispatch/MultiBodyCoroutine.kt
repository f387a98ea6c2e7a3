package app.dispatch

import android.content.Context
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.spring
import androidx.compose.runtime.monotonicFrameClock
import animation.FrameCallback
import callbacks.Callback
import app.chat2.ChatViewModel
import collections.ListCollector
import collectors.FlowCollectorAdapter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.modeldownload.AndroidModelDownloadManager
import app.ai.FlowCollector2
import app.ai.FlowRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import loader.ModelLoader
import loader.ModelLoaderBlock
import onboarding.OnboardingViewModel
import pipeline.ChannelHolder
import pipeline.ChannelScopeBlock
import pointer.PointerHandlerHolder
import app.onboarding.OnboardingState.OnboardingComplete
import timing.FrameTimeAdapter
import ui.ChannelOwner
import ui.MainScreenState
import ui.ReleaseAction
import ui.StateFlowHolder
import util.handleState

/**
 * Runs one body picked by kind, casting payload to the type that body needs. Any kind without its
 * own branch falls to the last branch, which releases a llama.cpp engine. Label is read only by
 * kind 14.
 */
class MultiBodyCoroutine(val kind: Int, var payload: Any?, var label: Int = 0) {
    // For kind 12 the receiver passed here is the coroutine scope the loop watches; kind 14 ignores it.
    suspend fun run(scope: Any?): Any? = when (kind) {
        0 -> {
            val h = payload as ResultHandlerHolder
            val v = h.animationState
            v.animateTo(0f, spring(stiffness = 400f, visibilityThreshold = 0.5f), sequentialAnimation = true)
            Unit
        }
        1 -> {
            val vm = payload as ModelLoader
            coroutineScope(ModelLoaderBlock(vm, null))
            Unit
        }
        2 -> {
            val repo = payload as FlowRepository
            val f = repo.source.events
            val out = ListCollector()
            f.collect(FlowCollector2(0, out, repo))
            Unit
        }
        3 -> {
            val appVm = payload as ChatViewModel
            val engine = appVm.inferenceEngine
            val e = engine as com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
            // Kind 15 has no branch of its own, so this runs the engine release in the last branch
            // on the IO dispatcher.
            withContext(Dispatchers.IO) { MultiBodyCoroutine(15, e).run(this) }
            Unit
        }
        4 -> {
            val h = payload as PointerHandlerHolder
            with(h.handler) { h.invoke() }
            Unit
        }
        5 -> {
            val vm = payload as OnboardingViewModel
            val h = vm.state
            println("OnboardingViewModel: [ModelDownload] Marking onboarding as complete...")
            // The flag is persisted before the state is published, so observers of
            // OnboardingComplete see an already saved preference.
            vm.preferences.setOnboardingComplete(true)
            h.value = OnboardingComplete
            println("OnboardingViewModel: [ModelDownload] Onboarding marked complete")
            val s1 = "OnboardingViewModel: [ModelDownload] State changed to: "
            println(s1 + h.value)
            Unit
        }
        6 -> {
            @Suppress("UNCHECKED_CAST")
            val f = payload as suspend () -> Unit
            f.invoke()
            Unit
        }
        7 -> {
            val d = Ref.ObjectRef<Any?>()
            val n = Ref.ObjectRef<Any?>()
            val m = Ref.ObjectRef<Any?>()
            val holder = payload as StateFlowHolder
            val f = holder.source.events
            f.collect(FlowCollectorAdapter(d, n, m, holder, 2))
            Unit
        }
        8 -> {
            val vm = payload as MainScreenState
            handleState(vm, null)
            Unit
        }
        9 -> {
            val holder = payload as ChannelOwner
            // Waits for a signal, then runs one update per frame while an updater is set.
            while (true) {
                val r = holder.channel
                r?.receive()
                if (holder.updater != null) {
                    coroutineContext.monotonicFrameClock.withFrameNanos(FrameTimeAdapter(1, FrameCallback(13)))
                    // The updater is read again after the frame, because it may have been cleared
                    // while waiting.
                    val d = holder.updater
                    if (d != null) {
                        (d as ReleaseAction).update()
                    }
                }
            }
        }
        10 -> {
            val m = payload as AndroidModelDownloadManager
            m.runDownload()
            Unit
        }
        11 -> {
            val ch = (payload as ChannelHolder).channel
            // Unlike the other kinds, this returns the block's result instead of Unit.
            coroutineScope(ChannelScopeBlock(ch, null))
        }
        12 -> {
            val holder = scope as CoroutineScope
            // The loop is tied to the passed scope's job but waits on frames from the running
            // coroutine's clock.
            while (holder.coroutineContext.isActive) {
                val r = FrameCallback(13)
                val d = coroutineContext.monotonicFrameClock
                d.withFrameNanos(r)
            }
            Unit
        }
        13 -> {
            val ctx = payload as Context
            // Resumes true only when the server version is strictly greater than the local one,
            // for example local 5 and server 6. Errors resume false.
            kotlinx.coroutines.suspendCancellableCoroutine<Boolean> { cont ->
                try {
                    val dbRef = FirebaseDatabase.getInstance().getReference(
                        "versionCode"
                    )
                    val listener = object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            // A missing or non-Long value counts as version 1, so a local version
                            // of 1 or higher is then never reported as outdated.
                            val serverVersion = snapshot.getValue() as? Long ?: 1L
                            val pm = ctx.packageManager
                            val packageName = ctx.packageName
                            val packageInfo = pm.getPackageInfo(packageName, 0)
                            val localVersion = packageInfo.longVersionCode
                            val isOutdated = localVersion < serverVersion
                            println("AppNavigation: Version check — local=$localVersion, server=$serverVersion, outdated=$isOutdated")
                            // A continuation may be resumed only once; the isActive check drops a
                            // late callback after cancellation or an earlier resume.
                            if (cont.isActive) cont.resume(isOutdated)
                        }

                        override fun onCancelled(error: DatabaseError) {
                            println("AppNavigation: Firebase RTDB error: ${error.message}")
                            if (cont.isActive) cont.resume(false)
                        }
                    }
                    dbRef.addListenerForSingleValueEvent(listener)

                    // Detaches the single-shot listener if the caller is cancelled before data
                    // arrives.
                    cont.invokeOnCancellation { dbRef.removeEventListener(listener) }
                } catch (e: Throwable) {
                    println("AppNavigation: RTDB setup error: ${e.message}")
                    if (cont.isActive) cont.resume(false)
                }
            }
        }
        14 -> {
            val cb = payload as Callback
            cb.dispatch(label)
            Unit
        }
        else -> {
            val engine = payload as com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
            try {
                // With no model loaded nothing is released, so repeated release calls do no harm.
                if (!engine.modelReady) {
                    android.util.Log.i("LlamaCppInference", "Model not loaded, nothing to release")
                    Unit
                } else {
                    android.util.Log.i("LlamaCppInference", "Releasing native resources")
                    if (engine.generating) engine.cancelGeneration()
                    try {
                        com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine.releaseNative(engine)
                    } catch (e: UnsatisfiedLinkError) {
                        android.util.Log.w("LlamaCppInference", "Native library not loaded")
                    } catch (e2: Exception) {
                        android.util.Log.e("LlamaCppInference", "Native release failed", e2)
                    }
                    // These are reset even when the native release threw or the library was
                    // absent, because both inner catches swallow the error.
                    engine.modelReady = false
                    engine.modelPath = ""
                    android.util.Log.i("LlamaCppInference", "Resources released successfully")
                    Unit
                }
            } catch (e3: Exception) {
                android.util.Log.e("LlamaCppInference", "Failed to release resources", e3)
                Unit
            }
        }
    }
}
