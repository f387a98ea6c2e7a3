/*
 * Acts as one single-argument function whose behaviour is fixed by kind at construction. invoke
 * casts its argument to the type that case expects, then returns a built object, a read field, or
 * Unit. Many cases rebuild an object from a List whose entries sit in a fixed order: optional
 * entries treat false or null as absent, and required entries are forced with !!. An argument of
 * the wrong type ends in ClassCastException, and a missing required entry ends in
 * NullPointerException. No state is held besides kind, so one instance can be reused for any
 * number of calls.
 */
package app.ui2

import app.dispatch.o1_2
import android.view.View
import com.lorvevia.offlineaigirlfriend.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import o2.e2_2
import p.j0_2
import p2.y2_2
import colorspace.d0_2
import colorspace.s0_2
import w0.c1_2
import w0.m0_2
import x.m1_2
import z2.c0_2
import z2.e0_2
import z2.f0_2
import z2.l0_2

class AnimationFactory(val kind: Int)
    : (Any?) -> Any? {

    constructor(kind: Int, owner: z.l) : this(14)

    override fun invoke(o1: Any?): Any? {
        // Any kind not matched below, including negatives and values above 28, falls through to
        // the else branch, which expects an Int.
        return when(kind) {
            0 -> {
                o1 as e2_2
                // This case never returns a value: the cast is checked, then ClassCastException is
                // thrown whatever the argument.
                throw ClassCastException()
            }
            1 -> {
                o1 as j0_2

                // Sets a to 1000, then calls a with Int and Float pairs in rising Int order from 0
                // to 1000. Kinds 2 and 3 follow this pattern and differ only in where the one -8
                // value sits: 200, 350 or 500.
                o1.a = 1000
                o1.a(0, 0f)
                o1.a(200, -8f)
                o1.a(400, 0f)
                o1.a(1000, 0f)
                Unit
            }
            2 -> {
                o1 as j0_2

                o1.a = 1000
                o1.a(0, 0f)
                o1.a(150, 0f)
                o1.a(350, -8f)
                o1.a(550, 0f)
                o1.a(1000, 0f)
                Unit
            }
            3 -> {
                o1 as j0_2

                o1.a = 1000
                o1.a(0, 0f)
                o1.a(300, 0f)
                o1.a(500, -8f)
                o1.a(700, 0f)
                o1.a(1000, 0f)
                Unit
            }
            4 -> {
                // Walks up the view tree until a view carries a view-model store owner tag.
                var view: View? = ((o1 as w0.r_2).d(m0_2.a) as y2_2).a
                var owner: Any? = null
                while (view != null) {
                    val tag = view.getTag(R.id.view_tree_view_model_store_owner)
                    if (tag != null) {
                        owner = tag
                        break
                    }
                    view = l6.b_2.v(view) as? View
                }
                // The result is null when no view up the chain carries the tag, or when the next
                // lookup gives something other than a View.
                owner
            }
            5 -> {
                o1 as c1_2

                // The call is skipped when a is null, and Unit is returned either way.
                o1.a?.invoke()
                Unit
            }
            6 -> {
                (o1 as m1_2).g
            }
            7 -> {
                (o1 as m1_2).f
            }
            8 -> {
                (o1 as m1_2).c
            }
            9 -> {
                (o1 as m1_2).e
            }
            10 -> {
                CoroutineDispatcher.Key.a(o1 as c9.g_2)
            }
            11 -> {
                ExecutorCoroutineDispatcher.Key.a(o1 as c9.g_2)
            }
            12 -> {
                // Only checks that the argument is an Int; the result is always null.
                o1 as Int
                null
            }
            13 -> {
                // Entries are read as Number, so any numeric form, such as 3L or 3.0, becomes the
                // Int 3.
                val list = o1 as List<*>

                z.r_2(
                    (list[0] as Number).toInt(),
                    (list[1] as Number).toInt(),
                )
            }
            14 -> {
                o1 as o1_2
                Unit
            }
            15 -> {
                (o1 as z2.b_2) !is z2.s_2
            }
            16 -> {
                val range = o1 as z2.p_2

                o.a_2.o(StringBuilder("[").append(range.b).append(", "), range.c, ')')
            }
            17 -> {
                val list = o1 as List<*>
                // Each of the four slots is restored separately, so [false, x, null, y] gives
                // l0_2(null, restore(x), null, restore(y)).
                val restore = c0_2.h.c as (Any?) -> Any?

                l0_2(
                    list[0].takeIf { it != false && it != null }?.let { restore(it) as f0_2 },
                    list[1].takeIf { it != false && it != null }?.let { restore(it) as f0_2 },
                    list[2].takeIf { it != false && it != null }?.let { restore(it) as f0_2 },
                    list[3].takeIf { it != false && it != null }?.let { restore(it) as f0_2 },
                )
            }
            18 -> {
                val list = o1 as List<*>

                // The saved list holds the String first and the optional items second, while g_2
                // takes them in the opposite order.
                val items = list[1].takeIf { it != false && it != null }
                    ?.let { (c0_2.a.c as (Any?) -> Any?)(it) as List<*> }
                z2.g_2(
                    items,
                    (list[0] as String?)!!,
                )
            }
            19 -> {
                k3.l(o1 as Int)
            }
            20 -> {
                val list = o1 as List<*>

                k3.p_2(
                    (list[0] as Number).toFloat(),
                    (list[1] as Number).toFloat(),
                )
            }
            21 -> {
                val list = o1 as List<*>
                val restore = c0_2.v.b

                // Both entries are required; a null entry fails at !! with NullPointerException.
                val first = list[0]?.let { restore.invoke(it) as m3.o_2 }!!.a
                val second = list[1]?.let { restore.invoke(it) as m3.o_2 }!!.a
                k3.q_2(first, second)
            }
            22 -> {
                d3.k_2(o1 as Int)
            }
            23 -> {
                k3.a_2(o1 as Float)
            }
            24 -> {
                val list = o1 as List<*>

                val start = (list[0] as Int?)!!
                val end = (list[1] as Int?)!!
                z2.m0_2(e0_2.b(start, end))
            }
            25 -> {
                val list = o1 as List<*>

                val first = list[0]
                val color = if (first != null) {
                    // A false first entry selects u1.u_2.j, an Int goes through d0_2.c first, and
                    // a null first entry fails at the !! below.
                    if (first == false) u1.u_2(u1.u_2.j) else u1.u_2(d0_2.c(first as Int))
                } else {
                    null
                }
                val colorValue = color!!.a
                val second = list[1]
                val offset = if (second != null) c0_2.x.b.invoke(second) as t1.b_2 else null
                val offsetValue = offset!!.a
                val radius = (list[2] as Float?)!!
                s0_2(colorValue, offsetValue, radius)
            }
            26 -> {
                k3.k_2(o1 as Int)
            }
            27 -> {
                val list = o1 as List<*>

                // The String entry is required, while the second entry may be false or null, and
                // then null is passed.
                z2.l(
                    (list[0] as String?)!!,
                    list[1].takeIf { it != false && it != null }?.let { (c0_2.i.c as (Any?) -> Any?)(it) as l0_2 },
                )
            }
            28 -> {
                k3.m_2(o1 as Int)
            }
            else -> {
                k3.d_2(o1 as Int)
            }
        }
    }
}
