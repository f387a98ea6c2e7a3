/*
 * Builds one chat bubble from the density and constraints of its scope. An outer row holds a
 * width-capped, shaped and colored box. Inside it a column stacks an optional clickable image, an
 * optional text row with a report flag for incoming messages, and, for outgoing messages, a
 * receipt row whose icon follows receiptState. Every node is emitted with the same hand-written
 * sequence of composer calls. Each Z is balanced by a later p(true) and each W by a p(false).
 * Click lambdas and vector icons are cached so later passes reuse them.
 */
package app.screens

import android.content.Context
import b2.c0_2
import b2.j0_2
import coil3.compose.SingletonAsyncImagePainterKt
import coil3.request.ImageRequest
import model.ChatMessage
import p2.n0_2
import app.progress.y1_2
import colorspace.d0_2
import colorspace.v0_2
import w0.a1_2
import w0.i0_2
import x.d1_2
import x.e0_2
import x.m0_2
import x.z0_2

// Chat bubble laid out inside BoxWithConstraints: optional image, text with a report flag, and a read receipt for outgoing messages.
class MessageBubbleContent(
    @JvmField val isOutgoing: Boolean,
    @JvmField val message: ChatMessage,
    @JvmField val onImageClick: (String) -> Unit,
    @JvmField val onReportClick: (ChatMessage) -> Unit,
    @JvmField val receiptState: a1_2,
) : (x.t_2, w0.k_2, Int) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: x.t_2, composer: w0.k_2, changed: Int) {
        // When the caller left bits 1 and 2 clear (mask 6), they are filled from f(scope): 4 if f
        // returns true, 2 otherwise.
        var flags = changed
        if ((flags and 6) == 0) {
            flags = flags or if ((composer as i0_2).f(scope)) 4 else 2
        }
        // shouldRender is false only when bits 0x13 equal exactly 18. For example, flags 18 gives
        // false, while flags 4 gives 4 and 0x13 = 0, which is not 18, so it renders.
        val shouldRender = (flags and 0x13) != 18
        val composerImpl = composer as i0_2
        if (composerImpl.O(flags and 1, shouldRender)) {
            val constraintsScope = scope as x.u_2
            val density = constraintsScope.a
            val constraints = constraintsScope.b
            // A bounded width, as reported by d, goes through G. An unbounded one becomes
            // infinity. Both are scaled by 0.9, so 400 becomes 360 and infinity stays infinity,
            // which leaves the bubble uncapped.
            val maxBubbleWidth =
                (if (m3.a_2.d(constraints)) density.G(m3.a_2.h(constraints)) else Float.POSITIVE_INFINITY) * 0.9f
            val modifier = n1.o_2.a
            val rowModifier = d1_2.c(modifier, 1.0f)
            // The only direction-dependent choice for the outer row is its arrangement: x.h_2.b
            // for outgoing and x.h_2.a for incoming.
            val outgoing = isOutgoing

            // Outer row
            val rowPolicy = z0_2.a(if (outgoing) x.h_2.b else x.h_2.a, n1.b_2.r, composer, 0)
            // The hash, locals and materialized modifier are read before Z. Then k with
            // nodeFactory runs when S is true, j0 runs otherwise, and the five setters follow. The
            // box, column, image box, text row and receipt row repeat this exact sequence, each
            // with its own policy and modifier.
            val rowKeyHash = composerImpl.T.hashCode()
            val rowLocals = composerImpl.l()
            val rowMaterialized = n1.a_2.c(rowModifier, composer)
            val nodeFactory = o2.f_2.b
            composerImpl.Z()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.j0()
            }
            val setMeasurePolicy = o2.f_2.e
            w0.q_2.s(rowPolicy, setMeasurePolicy, composer)
            val setLocals = o2.f_2.d
            w0.q_2.s(rowLocals, setLocals, composer)
            val setKeyHash = o2.f_2.f
            w0.q_2.s(rowKeyHash, setKeyHash, composer)
            val setKeyHashIfNeeded = o2.f_2.g
            w0.q_2.o(composer, setKeyHashIfNeeded)
            val setModifier = o2.f_2.c
            w0.q_2.s(rowMaterialized, setModifier, composer)

            // Bubble box
            val bubbleModifier = d1_2.k(0.0f, maxBubbleWidth, 1)
            // bubbleModifier passes maxBubbleWidth to d1_2.k, so the 0.9 cap reaches the bubble
            // here. The shape gives three corners radius 20 and one radius 4. Outgoing puts the 4
            // in the third argument and incoming in the fourth, so the small corner differs by
            // direction.
            val bubbleShape: c0.e_2
            if (outgoing) {
                val corner = 20f
                bubbleShape = c0.g_2.b(corner, corner, 4f, corner)
            } else {
                val corner = 20f
                bubbleShape = c0.g_2.b(corner, corner, corner, 4f)
            }
            // Outgoing bubbles take the d0_2.d color with 0.9 as the first argument of u1.u_2.b,
            // while incoming ones take u1.u_2.f with 0.95.
            val background = r.n_2.e(
                r1.g_2.b(bubbleModifier, bubbleShape),
                if (outgoing) u1.u_2.b(0.9f, d0_2.d(4283076834L)) else u1.u_2.b(0.95f, u1.u_2.f),
                d0_2.b,
            )
            // This single 12 is the padding's second argument, the image corner radius and the
            // size of both the flag and the receipt icon, so changing it changes all four.
            val iconSize = 12f
            val padded = x.b_2.q(background, 16f, iconSize)
            val topStart = n1.b_2.a
            val boxPolicy = x.n_2.d(topStart, false)
            val boxKeyHash = composerImpl.T.hashCode()
            val boxLocals = composerImpl.l()
            val boxMaterialized = n1.a_2.c(padded, composer)
            composerImpl.Z()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.j0()
            }
            w0.q_2.s(boxPolicy, setMeasurePolicy, composer)
            w0.q_2.s(boxLocals, setLocals, composer)
            w0.q_2.s(boxKeyHash, setKeyHash, composer)
            w0.q_2.o(composer, setKeyHashIfNeeded)
            w0.q_2.s(boxMaterialized, setModifier, composer)

            // Column inside the bubble
            val columnPolicy = x.v_2.a(x.h_2.c, n1.b_2.u, composer, 0)
            val columnKeyHash = composerImpl.T.hashCode()
            val columnLocals = composerImpl.l()
            val columnMaterialized = n1.a_2.c(modifier, composer)
            composerImpl.Z()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.j0()
            }
            w0.q_2.s(columnPolicy, setMeasurePolicy, composer)
            w0.q_2.s(columnLocals, setLocals, composer)
            w0.q_2.s(columnKeyHash, setKeyHash, composer)
            w0.q_2.o(composer, setKeyHashIfNeeded)
            w0.q_2.s(columnMaterialized, setModifier, composer)

            val msg = message
            val imageUrl = msg.imageUrl
            val text = msg.text
            val empty = w0.j_2.a
            // Each branch opens W with its own integer key, even when it emits nothing, and closes
            // it with p(false), so the image and no-image paths never share a key.
            if (imageUrl != null) {
                composerImpl.W(-1951501432)
                // The fourth padding argument is 8 only when the text is not blank. An image-only
                // message gets 0 there.
                val imageModifier = r1.g_2.b(
                    x.b_2.t(modifier, 0.0f, 0.0f, 0.0f, if (!text.isBlank()) 8f else 0f, 7),
                    c0.g_2.a(iconSize),
                )
                val imageCallback = onImageClick
                // Because or is used instead of ||, both f calls run every time. The lambda is
                // rebuilt when either reports a change or the slot holds the w0.j_2.a marker, and
                // the stored one is reused otherwise.
                val clickChanged = composerImpl.f(imageCallback) or composerImpl.f(imageUrl)
                var imageClick: Any? = composerImpl.L()
                if (clickChanged || imageClick === empty) {
                    imageClick = { imageCallback(imageUrl) }
                    composerImpl.g0(imageClick)
                }
                val clickable = r.n_2.h(imageModifier, false, null, imageClick as () -> Unit, 15)
                val imageBoxPolicy = x.n_2.d(topStart, false)
                val imageKeyHash = composerImpl.T.hashCode()
                val imageLocals = composerImpl.l()
                val imageMaterialized = n1.a_2.c(clickable, composer)
                composerImpl.Z()
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory)
                } else {
                    composerImpl.j0()
                }
                w0.q_2.s(imageBoxPolicy, setMeasurePolicy, composer)
                w0.q_2.s(imageLocals, setLocals, composer)
                w0.q_2.s(imageKeyHash, setKeyHash, composer)
                w0.q_2.o(composer, setKeyHashIfNeeded)
                w0.q_2.s(imageMaterialized, setModifier, composer)
                // Coil loads imageUrl through an ImageRequest built with the value j returns for
                // n0_2.b. That value is cast to Context, and the cast throws if it is anything
                // else.
                r.n_2.b(
                    SingletonAsyncImagePainterKt.rememberAsyncImagePainter_19ie5dc(
                        ImageRequest.Builder(composerImpl.j(n0_2.b) as Context).data(imageUrl).build(),
                        null, null, null, 0, composer, 0, 30,
                    ),
                    "Sent Image",
                    x.b_2.g(d1_2.c(modifier, 1.0f), 0.75f), null, m2.h_2.a, 0.0f, composer, 25008, 104,
                )
                // p(true) matches the Z of the image box, and p(false) matches the W that opened
                // the image branch.
                composerImpl.p(true)
                composerImpl.p(false)
            } else {
                composerImpl.W(-1949204642)
                composerImpl.p(false)
            }

            // isBlank also treats whitespace-only text as empty. Such a message gets no text row
            // and no report flag, and its image gets 0 as the padding argument above.
            if (!text.isBlank()) {
                composerImpl.W(-1949112417)
                val centerVertically = n1.b_2.t
                val textRowPolicy = z0_2.a(x.h_2.a, centerVertically, composer, 48)
                val textRowKeyHash = composerImpl.T.hashCode()
                val textRowLocals = composerImpl.l()
                val textRowMaterialized = n1.a_2.c(modifier, composer)
                composerImpl.Z()
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory)
                } else {
                    composerImpl.j0()
                }
                w0.q_2.s(textRowPolicy, setMeasurePolicy, composer)
                w0.q_2.s(textRowLocals, setLocals, composer)
                w0.q_2.s(textRowKeyHash, setKeyHash, composer)
                w0.q_2.o(composer, setKeyHashIfNeeded)
                w0.q_2.s(textRowMaterialized, setModifier, composer)
                val messageText = msg.text
                val textColor = if (outgoing) u1.u_2.f else d0_2.d(4281089616L)
                val fontSize = android.support.v4.media.session.b_2.M(15)
                val lineHeight = android.support.v4.media.session.b_2.M(20)
                val fontWeight = d3.k_2.d
                if (!(1.0f > 0.0)) {
                    y.a_2.a("invalid weight; must be greater than zero")
                }
                y1_2.b(
                    messageText, m0_2(1.0f, false), textColor, fontSize, fontWeight, 0L, null, lineHeight,
                    0, false, 0, 0, null, composer, 1597440, 48, 260008,
                )
                // Only incoming messages get the flag, emitted after a spacer built from
                // d1_2.j(4f).
                if (!outgoing) {
                    composerImpl.W(1106134615)
                    x.b_2.f(d1_2.j(4f), composer)
                    // The flag vector is built on first use and stored in the static o9.a_2.a.
                    // Later bubbles and recompositions reuse that instance instead of rebuilding
                    // the path.
                    var flagIcon = o9.a_2.a
                    if (flagIcon == null) {
                        val builder = b2.f_2("Filled.Flag", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillType = j0_2.a
                        val fill = v0_2(u1.u_2.b)
                        val path = b2.h_2(0, 0.toByte())
                        path.k(14.4f, 6.0f)
                        path.i(14.0f, 4.0f)
                        val nodes = path.b
                        nodes.add(b2.n_2(5.0f))
                        path.m(17.0f)
                        path.h(2.0f)
                        path.m(-7.0f)
                        path.h(5.6f)
                        path.j(0.4f, 2.0f)
                        path.h(7.0f)
                        nodes.add(c0_2(6.0f))
                        path.f()
                        b2.f_2.a(builder, nodes, fill)
                        flagIcon = builder.b()
                        o9.a_2.a = flagIcon
                    }
                    val flagTint = u1.u_2.b(0.5f, u1.u_2.d)
                    val flagModifier = d1_2.g(modifier, iconSize)
                    val reportCallback = onReportClick
                    // The callback is checked with f and the message with h. The report lambda
                    // captures msg and is rebuilt only when either reports a change or the slot
                    // holds the marker.
                    val reportChanged = composerImpl.f(reportCallback) or composerImpl.h(msg)
                    var reportClick: Any? = composerImpl.L()
                    if (reportChanged || reportClick === empty) {
                        reportClick = { reportCallback(msg) }
                        composerImpl.g0(reportClick)
                    }
                    t0.v_2.a(
                        flagIcon, "Report", r.n_2.h(flagModifier, false, null, reportClick as () -> Unit, 15),
                        flagTint, composer, 3120, 0,
                    )
                    composerImpl.p(false)
                } else {
                    composerImpl.W(1106685268)
                    composerImpl.p(false)
                }
                // Closes the text row: p(true) for its Z and p(false) for the W at the top of the
                // text branch.
                composerImpl.p(true)
                composerImpl.p(false)
            } else {
                composerImpl.W(-1947975554)
                composerImpl.p(false)
            }

            // Only outgoing messages get a receipt row. Incoming ones take the empty branch with
            // its own key.
            if (outgoing) {
                composerImpl.W(-1947901712)
                val end = n1.b_2.w
                val receiptModifier = x.b_2.t(e0_2(end), 0.0f, 4f, 0.0f, 0.0f, 13)
                val bottom = n1.b_2.s
                val receiptPolicy = z0_2.a(x.h_2.a, bottom, composer, 48)
                val receiptKeyHash = composerImpl.T.hashCode()
                val receiptLocals = composerImpl.l()
                val receiptMaterialized = n1.a_2.c(receiptModifier, composer)
                composerImpl.Z()
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory)
                } else {
                    composerImpl.j0()
                }
                w0.q_2.s(receiptPolicy, setMeasurePolicy, composer)
                w0.q_2.s(receiptLocals, setLocals, composer)
                w0.q_2.s(receiptKeyHash, setKeyHash, composer)
                w0.q_2.o(composer, setKeyHashIfNeeded)
                w0.q_2.s(receiptMaterialized, setModifier, composer)
                // receiptState's value is cast to Number, so a non-numeric value throws. The value
                // 1, which MessageCoroutine kind 0 writes, selects the DoneAll vector.
                var receiptIcon: b2.g_2?
                // 0 shows a single check, anything else a double check.
                if ((receiptState.getValue() as Number).toInt() == 0) {
                    // Each receipt vector is built once and kept in its own static field: b_2.a_3
                    // for the check and n6.g_2.c for DoneAll. A state change then swaps between
                    // two cached instances.
                    receiptIcon = android.support.v4.media.session.b_2.a_3
                    if (receiptIcon == null) {
                        val builder = b2.f_2("Filled.Check", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillType = j0_2.a
                        val fill = v0_2(u1.u_2.b)
                        val nodes = ArrayList<Any>(32)
                        nodes.add(b2.p_2(9.0f, 16.17f))
                        nodes.add(b2.o_2(4.83f, 12.0f))
                        nodes.add(b2.w_2(-1.42f, 1.41f))
                        nodes.add(b2.o_2(9.0f, 19.0f))
                        nodes.add(b2.o_2(21.0f, 7.0f))
                        nodes.add(b2.w_2(-1.41f, -1.41f))
                        nodes.add(b2.l.c)
                        b2.f_2.a(builder, nodes, fill)
                        receiptIcon = builder.b()
                        android.support.v4.media.session.b_2.a_3 = receiptIcon
                    }
                } else {
                    receiptIcon = n6.g_2.c
                    if (receiptIcon == null) {
                        val builder = b2.f_2("Filled.DoneAll", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillType = j0_2.a
                        val fill = v0_2(u1.u_2.b)
                        val path = b2.h_2(0, 0.toByte())
                        path.k(18.0f, 7.0f)
                        path.j(-1.41f, -1.41f)
                        path.j(-6.34f, 6.34f)
                        path.j(1.41f, 1.41f)
                        path.i(18.0f, 7.0f)
                        path.f()
                        path.k(22.24f, 5.59f)
                        path.i(11.66f, 16.17f)
                        path.i(7.48f, 12.0f)
                        path.j(-1.41f, 1.41f)
                        path.i(11.66f, 19.0f)
                        path.j(12.0f, -12.0f)
                        path.j(-1.42f, -1.41f)
                        path.f()
                        path.k(0.41f, 13.41f)
                        path.i(6.0f, 19.0f)
                        path.j(1.41f, -1.41f)
                        path.i(1.83f, 12.0f)
                        path.i(0.41f, 13.41f)
                        path.f()
                        b2.f_2.a(builder, path.b, fill)
                        receiptIcon = builder.b()
                        n6.g_2.c = receiptIcon
                    }
                }
                // The tint is u1.u_2.f with 0.7 as the first argument, and the icon is sized by
                // iconSize, the same as the flag.
                val receiptTint = u1.u_2.b(0.7f, u1.u_2.f)
                t0.v_2.a(receiptIcon, "Read Receipt", d1_2.g(modifier, iconSize), receiptTint, composer, 3504, 0)
                composerImpl.p(true)
                composerImpl.p(false)
            } else {
                composerImpl.W(-1947273218)
                composerImpl.p(false)
            }
            // These three p(true) calls balance the Z calls made for the outer row, the bubble box
            // and the column.
            composerImpl.p(true)
            composerImpl.p(true)
            composerImpl.p(true)
        } else {
            // Reached when O returns false, which includes every call where shouldRender is false.
            // No child node is emitted then.
            composerImpl.R()
        }
    }
}
