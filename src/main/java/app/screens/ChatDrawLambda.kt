/*
 * Holds two callbacks in one class. Kind 0 casts its argument to a draw scope and paints a
 * two-stop linear gradient, and every other kind writes a name and a wrapped padding value into
 * the object it receives.
 */
package app.screens

import o2.h0_2
import p2.b2_2
import colorspace.i0_2

// Kind 0 draws the content with a transparent-to-black gradient on top; any other kind fills in padding inspector info.
class ChatDrawLambda(@JvmField val paddingDp: Float, @JvmField val kind: Int) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val scope = arg as w1.c_2
                (scope as h0_2).b()
                // The stops are copied into two lists, colors and offsets, in the same order, so
                // index i of each list describes the same stop.
                val stops = arrayOf(
                    Pair(0.0f, u1.u_2(u1.u_2.i)),
                    Pair(1.0f, u1.u_2(u1.u_2.b)),
                )
                val colorStops = stops.copyOf()
                val start = (0.0f.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL)
                // Each point packs x into the high 32 bits and y into the low 32 bits, so start is
                // (0, 0) and end is (0, paddingDp). With paddingDp 24 the gradient runs straight
                // down over 24 units.
                val end = (0.0f.toRawBits().toLong() shl 32) or (paddingDp.toRawBits().toLong() and 0xffffffffL)
                val colors = ArrayList<u1.u_2>(colorStops.size)
                for (stop in colorStops) {
                    colors.add(u1.u_2(stop.second.a))
                }
                val offsets = ArrayList<Float>(colorStops.size)
                for (stop in colorStops) {
                    offsets.add(stop.first)
                }
                w1.e_2.e0(scope, i0_2(colors, offsets, start, end, 0), 0L, 0L, 0.0f, null, null, 6, 62)
            }
            else -> {
                val info = arg as b2_2
                info.a = "padding"
                info.b = m3.f_2(paddingDp)
            }
        }
    }
}
