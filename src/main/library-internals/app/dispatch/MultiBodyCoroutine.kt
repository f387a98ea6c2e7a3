/*
 * Runs one suspending body chosen by kind. Each body casts payload to the type it expects and
 * hands it to an animation, a loader, a flow collection, a frame loop or a callback. Kinds without
 * a branch, such as 3, 5, 10 or 13, return Unit at once. Every branch except 9 and 11 ends with
 * Unit: 11 returns what coroutineScope returns, and 9 never returns normally.
 */
package app.dispatch

import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.spring
import androidx.compose.runtime.monotonicFrameClock
import animation.FrameCallback
import callbacks.Callback
import collections.ListCollector
import collectors.FlowCollectorAdapter
import app.ai.FlowCollector2
import app.ai.FlowRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import loader.ModelLoader
import loader.ModelLoaderBlock
import pipeline.ChannelHolder
import pipeline.ChannelScopeBlock
import pointer.PointerHandlerHolder
import timing.FrameTimeAdapter
import ui.ChannelOwner
import ui.MainScreenState
import ui.ReleaseAction
import ui.StateFlowHolder
import util.handleState

// The library kinds of MultiBodyCoroutine (compose runtime/foundation bodies), cut out of the app's dispatcher.
class MultiBodyCoroutine(val kind: Int, var payload: Any?, var label: Int = 0) {
    // For kind 12 the receiver passed here is the coroutine scope the loop watches; kind 14 ignores it.
    suspend fun run(scope: Any?): Any? = when (kind) {
        0 -> {
            val h = payload as ResultHandlerHolder
            val v = h.animationState
            // Springs the value to 0f at stiffness 400, and treats it as settled once it is within
            // 0.5 of the target.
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
        4 -> {
            val h = payload as PointerHandlerHolder
            with(h.handler) { h.invoke() }
            Unit
        }
        6 -> {
            @Suppress("UNCHECKED_CAST")
            val f = payload as suspend () -> Unit
            f.invoke()
            Unit
        }
        7 -> {
            // Each run makes three fresh refs that start out null, so no ref object carries over
            // from one run to the next.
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
                // When a channel is set, each pass suspends until the channel delivers a value.
                // When there is none, the loop does not wait at this point.
                r?.receive()
                if (holder.updater != null) {
                    coroutineContext.monotonicFrameClock.withFrameNanos(FrameTimeAdapter(1, FrameCallback(13)))
                    // The updater is read again after the frame wait, and a null at that point
                    // skips the update. The loop ends only through an exception or cancellation.
                    val d = holder.updater
                    if (d != null) {
                        (d as ReleaseAction).update()
                    }
                }
            }
        }
        11 -> {
            val ch = (payload as ChannelHolder).channel
            coroutineScope(ChannelScopeBlock(ch, null))
        }
        12 -> {
            val holder = scope as CoroutineScope
            // The check uses the scope passed to run, but the frame clock comes from this
            // coroutine's own context. The loop stops after the first check that finds that scope
            // inactive.
            while (holder.coroutineContext.isActive) {
                val r = FrameCallback(13)
                val d = coroutineContext.monotonicFrameClock
                d.withFrameNanos(r)
            }
            Unit
        }
        14 -> {
            val cb = payload as Callback
            // label is the only value passed to the callback, and it is 0 unless it was set.
            cb.dispatch(label)
            Unit
        }
        else -> Unit
    }
}
