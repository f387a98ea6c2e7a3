/*
 * Returns d0_2.r applied to the incoming modifier with a kind 0 ChatDrawLambda attached. The
 * lambda's height is the value U returns for paddingDp on whatever j reads for o1_2.h.
 */
package app.screens

import p2.o1_2
import colorspace.d0_2
import w0.i0_2

// Composed modifier that draws a vertical fade over the content, [paddingDp] high.
class ComposedDpPadding(@JvmField val paddingDp: Float) : (n1.r_2, w0.k_2, Int) -> n1.r_2 {

    override fun invoke(modifier: n1.r_2, composer: w0.k_2, changed: Int): n1.r_2 {
        val composerImpl = composer as i0_2
        composerImpl.W(138277616)
        val fadeHeightPx = (composerImpl.j(o1_2.h) as m3.c_2).U(paddingDp)
        val layered = d0_2.r(modifier, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, null, false, 458751)
        val heightChanged = composerImpl.c(fadeHeightPx)
        var drawBlock: Any? = composerImpl.L()
        // A new draw lambda is built only when c reports a change or the slot read by L still
        // holds the w0.j_2.a marker. Otherwise the stored instance is reused.
        if (heightChanged || drawBlock === w0.j_2.a) {
            drawBlock = ChatDrawLambda(fadeHeightPx, 0)
            composerImpl.g0(drawBlock)
        }
        val result = r1.g_2.f(layered, drawBlock as ChatDrawLambda)
        composerImpl.p(false)
        return result
    }
}
