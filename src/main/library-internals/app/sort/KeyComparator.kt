/*
 * A comparator whose behaviour is chosen by mode. On every compare, source is cast to the type
 * that mode expects, so a mismatched source throws ClassCastException.
 */
package app.sort

import androidx.credentials.webauthn.Cbor
import app.dispatch.DispatchingFunction
import com.google.firebase.firestore.pipeline.evaluation.ArrayKt
import kotlin.jvm.internal.a0_2

class KeyComparator<T>(
    val source: Any,
    val mode: Int,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = when (mode) {
        0 -> {
            var r = 0
            // Selectors run in order and the first nonzero result wins. compareValues puts null
            // before non-null, and an empty array yields 0.
            for (selector in source as Array<(T) -> Comparable<*>?>) {
                r = compareValues(selector.invoke(a), selector.invoke(b))
                if (r != 0) break
            }
            r
        }
        1 -> ArrayKt.j(source as DispatchingFunction, a, b)
        2 -> ArrayKt.D(source as DispatchingFunction, a, b)
        3 -> Cbor.a(source as a0_2, a as ByteArray, b as ByteArray)
        else -> (source as (T, T) -> Int).invoke(a, b)
    }
}
