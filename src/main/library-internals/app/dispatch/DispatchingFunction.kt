/*
 * One two-argument function class whose kind, fixed at construction, selects one of many unrelated
 * bodies in invoke. Those bodies include coroutine context folding and formatting, saved-state
 * collection, packing values into arrays, and composable content bodies. Because its shape is
 * (Any?, Any?) -> Any?, an instance can be passed wherever such a function is expected, such as a
 * fold operation over context elements or a saver. Every body casts its arguments to the types
 * that kind expects. Wrong types therefore fail with a ClassCastException, and the only state kept
 * between calls is kind.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

// DispatchingFunction's kinds other than 13 (src/main/java/app/dispatch/DispatchingFunction.kt):
// library internals, and the compiled-form content lambdas of kinds 10, 19-22, whose source-form
// twins are the screens' own composables. Not compiled.
package app.dispatch

import a.a_2
import android.content.Context
import androidx.compose.runtime.Composer
import app.chat.DataStorePreferencesRepository
import app.modeldownload.AndroidModelDownloadManager
import app.ui.PrimaryContent
import app.ui.SecondaryContent
import com.google.firebase.firestore.pipeline.evaluation.ArrayKt
import dev.gitlive.firebase.internal.FirebaseCompositeEncoder
import app.ai.i2_2
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineContextKt
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ThreadContextKt
import l7.x2_2
import app.progress.y1_2

class DispatchingFunction(val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * The first argument is ignored; only kind is kept.
     */
    constructor(ignored: Int, kind: Int) : this(kind)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                // An empty saved map yields null, so nothing is recorded for an empty holder.
                val saved = (p2 as SavedStateHolder).saveState()
                return if (!saved.isEmpty()) saved else null
            }
            1 -> {
                return SafeCollector.d(p1 as Int, p2 as CoroutineContext.Element)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                p1 as String
                @Suppress("UNCHECKED_CAST")
                p2 as CoroutineContext.Element
                // Used as a fold accumulator: ("", A) gives "A", then ("A", B) gives "A, B".
                return if (p1.isEmpty()) "$p2" else "$p1, $p2"
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                p1 as kotlinx.coroutines.CoroutineContext
                @Suppress("UNCHECKED_CAST")
                p2 as kotlinx.coroutines.CoroutineContext.Element
                // Adds the element while keeping the continuation interceptor as the last one.
                val left = p1.minusKey(p2.key)
                // When p1 held nothing besides an element with p2's key, p2 alone is the whole
                // result.
                if (left === EmptyCoroutineContext) {
                    return p2
                }
                val interceptor = left[ContinuationInterceptor]
                if (interceptor == null) {
                    return CombinedContext(left, p2)
                }
                // Worked case: [A, I] plus B gives rest [A] and returns ((A, B), I); [I] plus B
                // returns (B, I). Any earlier element with B's key is dropped first.
                val rest = left.minusKey(ContinuationInterceptor)
                return if (rest === EmptyCoroutineContext) {
                    CombinedContext(p2, interceptor)
                } else {
                    CombinedContext(CombinedContext(rest, p2), interceptor)
                }
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                p2 as kotlinx.coroutines.CoroutineContext.Element
                return ThreadContextKt.b(p1, p2)
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                p1 as ThreadContextElement<Any>
                @Suppress("UNCHECKED_CAST")
                p2 as kotlinx.coroutines.CoroutineContext.Element
                ThreadContextKt.c(p1, p2)
                return null
            }
            6 -> {
                return ArrayKt.z(p1 as x2_2, p2 as x2_2)
            }
            7 -> {
                return ArrayKt.r(p1 as x2_2, p2 as x2_2)
            }
            8 -> {
                @Suppress("UNCHECKED_CAST")
                p1 as String
                @Suppress("UNCHECKED_CAST")
                p2 as String
                return FirebaseCompositeEncoder.b(p1, p2)
            }
            9 -> {
                val position = p2 as i2_2
                return a_2.B(position.a.g(), (position.f.value as u.k1_2) == u.k1_2.Vertical)
            }
            10 -> {
                n6.g_2.c(p1 as Composer, w0.q_2.t(1))
                return Unit
            }
            11 -> {
                val holder = p2 as k1.e_2
                val savedStates = holder.a
                val registries = holder.b
                val keys = registries.b
                val values = registries.c
                val metadata = registries.a
                // lastIndex is the index of the last metadata word the loop reads.
                val lastIndex = metadata.size - 2
                // Walks the occupied slots of the hash map, eight control bytes per word.
                if (lastIndex >= 0) {
                    var index = 0
                    while (true) {
                        var slot = metadata[index]
                        if ((slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                            // For any word before lastIndex, index - lastIndex is negative, its
                            // inverse is non-negative and the shift gives 0, so count is 8. At
                            // lastIndex the inverse is -1, the shift gives 1 and count is 7.
                            val count = 8 - ((index - lastIndex).inv() ushr 31)
                            for (offset in 0 until count) {
                                // A byte below 128 has its high bit clear and marks an occupied
                                // slot; entry is word index times eight plus the byte offset.
                                if ((0xffL and slot) < 128L) {
                                    val entry = (index shl 3) + offset
                                    val key = keys[entry]
                                    val saved = (values[entry] as k1.g_2).b()
                                    // A registry whose saved map is empty removes its key, so
                                    // stale state is not kept for it.
                                    if (saved.isEmpty()) {
                                        savedStates.remove(key)
                                    } else {
                                        savedStates.put(key, saved)
                                    }
                                }
                                slot = slot shr 8
                            }
                            // A short word is the final one, so the loop ends there.
                            if (count != 8) {
                                break
                            }
                        }
                        if (index == lastIndex) {
                            break
                        }
                        index++
                    }
                }
                // Returns null instead of an empty map, matching kind 0.
                return if (!savedStates.isEmpty()) savedStates else null
            }
            12 -> {
                // Returns the second argument unchanged and ignores the first.
                return p2
            }
            14 -> {
                return (p2 as r.x1_2).a.g()
            }
            15 -> {
                // Kinds 15 to 18 each pass p2 as an Int to a different method of the same
                // receiver.
                return (p1 as m2.r_2).c0(p2 as Int)
            }
            16 -> {
                return (p1 as m2.r_2).A(p2 as Int)
            }
            17 -> {
                return (p1 as m2.r_2).d(p2 as Int)
            }
            18 -> {
                return (p1 as m2.r_2).y(p2 as Int)
            }
            19 -> {
                PrimaryContent.show(p1 as Composer, w0.q_2.t(1))
                return Unit
            }
            20 -> {
                SecondaryContent.show(p1 as Composer, w0.q_2.t(1))
                return Unit
            }
            21 -> {
                @Suppress("UNCHECKED_CAST")
                p1 as Composer
                @Suppress("UNCHECKED_CAST")
                p2 as Int
                // False only when the low two bits equal 2: p2 = 2 gives false, while p2 = 3 or 0
                // gives true.
                val changedParameters = (p2 and 3) != 2
                val impl = p1 as w0.i0_2
                // When the check fails, the content is not emitted and R is called instead.
                if (impl.O(p2 and 1, changedParameters)) {
                    y1_2.b(
                        "Describe the issue...", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        p1, 6, 0, 262142,
                    )
                } else {
                    impl.R()
                }
                return Unit
            }
            22 -> {
                @Suppress("UNCHECKED_CAST")
                p1 as Composer
                @Suppress("UNCHECKED_CAST")
                p2 as Int
                // Same bit test as kind 21, for example p2 = 6 gives bits 2 and therefore false.
                val changedParameters = (p2 and 3) != 2
                val impl = p1 as w0.i0_2
                if (impl.O(p2 and 1, changedParameters)) {
                    t0.v_2.a(l7.f0_2.r(), "Close", null, u1.u_2.f, p1, 3120, 4)
                } else {
                    impl.R()
                }
                return Unit
            }
            23 -> {
                @Suppress("UNCHECKED_CAST")
                p1 as Boolean
                @Suppress("UNCHECKED_CAST")
                p2 as kotlinx.coroutines.CoroutineContext.Element
                return CoroutineContextKt.b(p1, p2)
            }
            24 -> {
                return CoroutineContextKt.a(p1 as CoroutineContext, p2 as CoroutineContext.Element)
            }
            25 -> {
                val state = p2 as z.r_2
                // Packs the two values read from state.e into one vararg call.
                val integers = arrayOf<Int>(
                    (state.e.b as w0.g1_2).g(),
                    (state.e.c as w0.g1_2).g(),
                )
                return a_2.B(*integers)
            }
            26 -> {
                val scope = p1 as k1.b_2
                val text = p2 as z2.g_2
                // The second element goes through the same saver call used by the else branch,
                // with scope as its context.
                val values = arrayOf<Any?>(
                    text.b,
                    z2.c0_2.a(text.a, z2.c0_2.a, scope),
                )
                return a_2.d(*values)
            }
            27 -> {
                return (p2 as k3.l).a
            }
            28 -> {
                val pair = p2 as k3.p_2
                // The pair's two floats are passed in order a, then b.
                val floats = arrayOf<Float>(pair.a, pair.b)
                return a_2.d(*floats)
            }
            else -> {
                // Handles every kind not matched above, including 13; arguments of other types
                // fail their casts.
                val scope = p1 as k1.b_2
                val value = p2 as k3.q_2
                val first = m3.o_2(value.a)
                val saver = z2.c0_2.v
                val values = arrayOf<Any?>(
                    z2.c0_2.a(first, saver, scope),
                    z2.c0_2.a(m3.o_2(value.b), saver, scope),
                )
                return a_2.d(*values)
            }
        }
    }
}
