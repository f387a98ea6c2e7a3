/*
 * A single suspend function object picks one of several coroutine jobs by its kind number: running
 * a block under a mutex, moving a lifecycle-bound block onto the main dispatcher, keeping one
 * active entry in an atomic slot, driving a per-frame loop, getting a text classifier under
 * timeouts, running a recomposer, draining a channel, and answering a scroll capture request. Each
 * constructor writes its kind into a and spreads its inputs over c, d, e and f. invoke then reads
 * those slots back in the same layout. Kinds 1, 4, 6 and 9 treat the receiver as a CoroutineScope.
 */
package androidx.lifecycle

import android.graphics.Rect
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import com.lorvevia.offlineaigirlfriend.service.ModelDownloadService
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import p2.g2_2
import p2.g3_2
import p2.x1_2
import u.v2_2
import u.x2_2
import w0.y1_2

/**
 * Kind 2, the model download, is now download.ModelDownloader; kind 10, storing the signed-in
 * user, is AppRepository.login.
 * One suspend lambda whose behaviour is chosen by a, the kind number each constructor sets. The
 * fields c, d, e and f hold different values for each kind, so every branch of invoke casts them
 * back to what its constructor stored.
 */
class l0_2 : suspend (Any?) -> Any? {
    @JvmField
    val a: Int

    @JvmField
    var e: Any? = null

    @JvmField
    val f: Any?

    @JvmField
    var c: Any? = null

    @JvmField
    var d: Any? = null

    /**
     * Kind 1 keeps the lifecycle in e, the state in f and the block in c, which is the order
     * invoke passes them to n0_2.
     */
    constructor(lifecycle: q_2, state: p_2, block: b0.g_2) {
        a = 1
        e = lifecycle
        f = state
        c = block
    }

    /**
     * Kind given by the caller, with the first value in e, the second in c and the third in f,
     * leaving d null.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        a = kind
        e = first
        c = second
        f = third
    }

    /**
     * Like the four-slot form, but the first value goes to d, which kinds 5, 8 and the fallback
     * branch read.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        a = kind
        d = first
        e = second
        c = third
        f = fourth
    }

    constructor(mutex: Mutex, block: b0.g_2) {
        a = 0
        e = mutex
        f = block
    }

    /**
     * Kind 4 keeps a factory that builds the entry payload, the atomic slot that callers of this
     * object share, and the action that receives the payload.
     */
    constructor(factory: (CoroutineScope) -> Any?, reference: AtomicReference<*>, action: suspend (Any?) -> Any?) {
        a = 4
        e = factory
        c = reference
        f = action
    }

    constructor(holder: p0.u_2, block: suspend (TextClassifier?) -> Any?) {
        a = 7
        c = holder
        f = block
    }

    constructor(owner: x2_2) {
        a = 9
        f = owner
    }

    constructor(state: w0.a1_2, gesture: p.g0_2) {
        a = 6
        c = state
        f = gesture
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(receiver: Any?): Any? {
        when (a) {
            0 -> {
                (e as Mutex).withLock {
                    // The block runs in a fresh coroutineScope while the mutex is held, so any
                    // children it starts finish before the lock is released.
                    coroutineScope(a8.a_2(f as b0.g_2, null, 1) as suspend CoroutineScope.() -> Any?)
                }
                return Unit
            }
            1 -> {
                val scope = receiver as CoroutineScope
                // Main.immediate skips re-dispatching when the caller is already on the main
                // thread.
                withContext(
                    Dispatchers.Main.immediate,
                    n0_2(e as q_2, f as p_2, scope, c as b0.g_2, null) as suspend CoroutineScope.() -> Any?
                )
                return Unit
            }
            3 -> return coroutineScope(
                e0.m0_2(
                    receiver as p2.p0_2,
                    e as (Any?) -> Any?,
                    c as n0.c_2,
                    f as n0.r_2,
                    null,
                    2
                ) as suspend CoroutineScope.() -> Nothing
            )
            4 -> {
                val scope = receiver as CoroutineScope
                val reference = c as AtomicReference<n1.t_2?>
                // The new entry pairs this coroutine's Job with the value the factory built from
                // the scope.
                val current = n1.t_2(scope.coroutineContext.job, (e as (CoroutineScope) -> Any?).invoke(scope))
                // Cancel whatever was running for the previous entry before starting this one
                reference.getAndSet(current)?.a?.cancelAndJoin()
                // Example: entry A sits in the slot and B arrives. B swaps itself in and waits for
                // A's job to end. A's finally then fails compareAndSet(A, null), sees the slot
                // holds B, and leaves B in place.
                try {
                    return (f as suspend (Any?) -> Any?).invoke(current.b)
                } finally {
                    // Clear the slot only while it still holds this entry
                    while (!reference.compareAndSet(current, null) && reference.get() === current) {
                    }
                }
            }
            5 -> {
                val target = d
                val animatable = e as p.c_2
                // If the target equals the current value, nothing is animated and the listener is
                // not called.
                if (target == animatable.e.value) {
                    return Unit
                }
                p.f_2.a
                p.c_2.c(animatable, target, (c as w0.a1_2).value as p.k_2)
                p.f_2.a
                ((f as w0.a1_2).value as ((Any?) -> Any?)?)?.invoke(animatable.d())
                return Unit
            }
            6 -> {
                val scope = receiver as CoroutineScope
                val scaleRef = kotlin.jvm.internal.x_2()
                // The scale starts at 1.0f, and the frame block shares scaleRef so it can change
                // the scale between iterations.
                scaleRef.a = 1.0f
                while (true) {
                    val frameBlock = e0.e0_2(c as w0.a1_2, f as p.g0_2, scaleRef, scope, 1)
                    // A context element under this key cannot be handled here
                    if (coroutineContext[x1_2.a] != null) {
                        throw ClassCastException()
                    }
                    // Each pass hands a new frame block to the frame clock taken from the current
                    // context. The loop has no exit other than an exception or cancellation.
                    w0.q_2.i(coroutineContext).a(frameBlock)
                    // Wait until the scale becomes usable again before the next frame
                    if (scaleRef.a == 0.0f) {
                        flow(e0.m0_2(a5.f_2(scope, 27), null) as suspend FlowCollector<Any?>.() -> Unit)
                            .first(p.f0_2(2, null) as suspend (Any?) -> Boolean)
                    }
                }
            }
            7 -> {
                val holder = c as p0.u_2
                // Holding holder.e lets concurrent callers share one classifier. A live cached one
                // is reused; otherwise creation gets 300 ms and gives null on timeout.
                val classifier = holder.e.withLock {
                    val current = holder.f
                    if (current != null && !current.isDestroyed) {
                        current
                    } else {
                        withTimeoutOrNull(
                            300L,
                            i8.a_2(holder, null, 1) as suspend CoroutineScope.() -> TextClassifier?
                        )
                    }
                }
                // The action gets up to 200 ms and receives the classifier, which may be null. The
                // call gives null if the time runs out.
                return withTimeoutOrNull(
                    200L,
                    a8.a_2(classifier, f as suspend (TextClassifier?) -> Any?, null) as suspend CoroutineScope.() -> Any?
                )
            }
            8 -> {
                val observer = f as g3_2
                val owner = c as v_2
                val recomposer = e as y1_2
                val scopeHolder = (d as kotlin.jvm.internal.a0_2).a as g2_2?
                if (scopeHolder != null) {
                    // When a holder is present, it is given a scope built on the recomposer's
                    // context x.
                    scopeHolder.b = CoroutineScope(recomposer.x)
                }
                try {
                    val block = w0.x1_2(recomposer, null)
                    val clock = w0.q_2.i(coroutineContext)
                    withContext(
                        recomposer.a,
                        e0.m0_2(recomposer, block, clock, null, 6) as suspend CoroutineScope.() -> Any?
                    )
                } finally {
                    // The observer is removed from the owner's lifecycle whether the recomposer
                    // run returns, throws or is cancelled.
                    owner.lifecycle.b(observer)
                }
                return Unit
            }
            9 -> {
                val scope = receiver as CoroutineScope
                val owner = f as x2_2
                try {
                    while (scope.coroutineContext.isActive) {
                        // owner.a is read before receive suspends, so x2_2.c gets the value from
                        // before the next item arrived.
                        val target = owner.a
                        val next = owner.f.receive() as v2_2
                        x2_2.c(owner, target, next)
                    }
                } finally {
                    // g is cleared on every exit, including cancellation while receive is
                    // suspended.
                    owner.g = null
                }
                return Unit
            }
            else -> {
                val rect = c as Rect
                // The Rect is copied edge for edge into an m3.k_2 before being passed to v2.d_2.a.
                val bounds = m3.k_2(rect.left, rect.top, rect.right, rect.bottom)
                val result = v2.d_2.a(d as v2.d_2, e as ScrollCaptureSession, bounds) as m3.k_2
                (f as Consumer<Any?>).accept(u1.d0_2.A(result))
                return Unit
            }
        }
    }
}
