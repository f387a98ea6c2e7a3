/*
 * Maps a fixed index to one of several three-argument lambdas that either emit UI content or
 * measure a child, with one instance per branch. invoke switches on index and casts p1, p2 and p3
 * to the types that branch expects. Most branches first test bits of the int in p3 and then either
 * build their content or call R() on the same object. The last branch keeps a built chevron vector
 * in the static l6.b_2.e, so every instance on that path reuses one icon.
 */
package app.ai

import chat.TypingIndicator
import coil3.compose.SingletonAsyncImageKt
import java.util.ArrayList

/**
 * index is set at construction, so an instance runs the same branch on every call; passing
 * arguments of other types than that branch casts to throws ClassCastException.
 */
class ScreenComposables(val index: Int) : m9.f_2 {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (index) {
            0 -> {
                val content = p1 as m9.e_2
                val composer = p2 as w0.k_2
                var changed = p3 as Int
                // When bits 1 and 2 (mask 6) are both clear, one of them is filled in from
                // h(content): false adds 2, true adds 4. Bits already set by the caller are left
                // alone.
                if ((changed and 6) == 0) {
                    changed = changed or (if (!(composer as w0.i0_2).h(content)) 2 else 4)
                }
                // Only the bits in 0x13 count here, and the result is false just when they equal
                // 18 (0x10 plus 0x02). For example, changed = 0 becomes 2 after the step above,
                // and 2 and 0x13 = 2, so the result is true. changed = 18 stays 18, so the result
                // is false.
                val shouldRender = (changed and 0x13) != 18
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    // Only bits 1 to 3 (mask 0xe) are passed on to the content lambda, not the
                    // whole int.
                    content.invoke(composer, changed and 0xe)
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            // This branch has the same code as branch 0.
            1 -> {
                val content = p1 as m9.e_2
                val composer = p2 as w0.k_2
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or (if (!(composer as w0.i0_2).h(content)) 2 else 4)
                }
                val shouldRender = (changed and 0x13) != 18
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    content.invoke(composer, changed and 0xe)
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            // This check uses f(state) where branches 0 and 1 use h(content); the rest of the bit
            // handling is the same.
            2 -> {
                val state = p1 as t.c_2
                val composer = p2 as w0.k_2
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or (if (!(composer as w0.i0_2).f(state)) 2 else 4)
                }
                val shouldRender = (changed and 0x13) != 18
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    // The modifier is built inside out: n1.o_2.a goes through x.b_2.r with 0.0F
                    // and t.e_2.l, then x.d1_2.c with 1.0F, then x.d1_2.d with t.e_2.k. It is then
                    // combined with state.c and u1.d0_2.b.
                    x.n_2.a(
                        r.n_2.e(
                            x.d1_2.d(x.d1_2.c(x.b_2.r(n1.o_2.a, 0.0F, t.e_2.l, 1), 1.0F), t.e_2.k),
                            state.c,
                            u1.d0_2.b,
                        ),
                        composer,
                        0,
                    )
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            3 -> {
                val currentPath = p1 as String
                val composer = p2 as w0.k_2
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or (if (!(composer as w0.i0_2).f(currentPath)) 2 else 4)
                }
                val shouldRender = (changed and 0x13) != 18
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    // Coil loads the image from currentPath with the fixed description "Character
                    // emotion". The parameter bits from changed (mask 0xe) are OR-ed with the
                    // constant 0x1801b0 passed to the loader.
                    SingletonAsyncImageKt.AsyncImage_10Xjiaw(
                        currentPath, "Character emotion", x.d1_2.c, null, null, null,
                        m2.h_2.a, 0.0F, null, 0, false, composer, (changed and 0xe) or 0x1801b0, 0, 1976,
                    )
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            // This branch measures and places rather than emitting content. It returns whatever l0
            // gives back instead of y8.x_2.a.
            4 -> {
                val horizontalPaddings = p1 as m2.u0_2
                val placeable = p2 as m2.r0
                val constraints = p3 as m3.a_2

                val startPaddingPx = horizontalPaddings.f0(u0.b_2.a)
                // The padding is counted on both sides. For example, a start value of 16 px gives
                // a total of 32 px.
                val totalPaddingPx = startPaddingPx * 2

                // Measured with the padding taken off the available width.
                val itemWidth = placeable.E(m3.b_2.i(totalPaddingPx, constraints.a, 0))

                // The reported width takes the total padding back off the measured width. With a
                // measured width of 200 and a total of 32, the reported width is 168.
                // startPaddingPx and the flag 0 go to u0.a_2 along with the measured item.
                horizontalPaddings.l0(
                    itemWidth.a_3 - totalPaddingPx,
                    itemWidth.b,
                    z8.t_2.a,
                    u0.a_2(startPaddingPx, 0, itemWidth),
                )
            }

            // This branch matches branch 4 but works on height: the total padding goes as the
            // third argument to m3.b_2.i, and 1 is passed to u0.a_2 instead of 0.
            5 -> {
                val horizontalPaddings = p1 as m2.u0_2
                val measurable = p2 as m2.r0
                val constraints = p3 as m3.a_2

                val startPaddingPx = horizontalPaddings.f0(u0.b_2.b)
                val totalPaddingPx = startPaddingPx * 2

                // Measured with the padding taken off the available height.
                val placeable = measurable.E(m3.b_2.i(0, constraints.a, totalPaddingPx))

                // For example, a measured height of 100 with a start value of 12 gives a total of
                // 24 and a height of 76.
                val resolvedNodeHeight = placeable.b - totalPaddingPx
                horizontalPaddings.l0(
                    placeable.a_3,
                    resolvedNodeHeight,
                    z8.t_2.a,
                    u0.a_2(startPaddingPx, 1, placeable),
                )
            }

            6 -> {
                p1 as x.b1
                val composer = p2 as w0.k_2
                val changed = p3 as Int
                // These branches have no parameter bits to fill in, so only mask 0x11 is tested.
                // changed = 16 gives false; changed = 17 gives 17, which is not 16, so the result
                // is true.
                val shouldRender = (changed and 0x11) != 16
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    // Only the text "Update Now" and the composer are given; all other arguments
                    // are zero, null or false, and the bitmask 262142 marks them as left unset.
                    t0.y1_2.b(
                        "Update Now", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0,
                        262142,
                    )
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            7 -> {
                p1 as z.c_2
                val composer = p2 as w0.k_2
                val changed = p3 as Int
                val shouldRender = (changed and 0x11) != 16
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    // p1 is cast to check its type but is otherwise unused; only the composer
                    // reaches TypingIndicator.
                    TypingIndicator(composer, 0)
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            8 -> {
                p1 as x.b1
                val composer = p2 as w0.k_2
                val changed = p3 as Int
                val shouldRender = (changed and 0x11) != 16
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    // Branches 8, 9 and 10 build the same call and differ only in the label, in
                    // the third argument (u1.u_2.f or u1.u_2.d) and in the fifth (d3.k_2.e or
                    // d3.k_2.o_3).
                    t0.y1_2.b(
                        "Cancel", null, u1.u_2.f, android.support.v4.media.session.b_2.M(16), d3.k_2.e, 0L, null,
                        0L, 0, false, 0, 0, null, composer, 1597830, 0, 262058,
                    )
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            9 -> {
                p1 as x.b1
                val composer = p2 as w0.k_2
                val changed = p3 as Int
                val shouldRender = (changed and 0x11) != 16
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    t0.y1_2.b(
                        "Try now!", null, u1.u_2.f, android.support.v4.media.session.b_2.M(16), d3.k_2.o_3, 0L,
                        null, 0L, 0, false, 0, 0, null, composer, 1597830, 0, 262058,
                    )
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            10 -> {
                p1 as x.b1
                val composer = p2 as w0.k_2
                val changed = p3 as Int
                val shouldRender = (changed and 0x11) != 16
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    t0.y1_2.b(
                        "Cancel", null, u1.u_2.d, android.support.v4.media.session.b_2.M(16), d3.k_2.e, 0L, null,
                        0L, 0, false, 0, 0, null, composer, 1597830, 0, 262058,
                    )
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }

            else -> {
                // Index 11, and any index outside 0 to 10, including negative ones, lands in this
                // branch.
                p1 as x.b1
                val composer = p2 as w0.k_2
                val changed = p3 as Int
                val shouldRender = (changed and 0x11) != 16
                val composerImpl = composer as w0.i0_2
                if (composerImpl.O(changed and 1, shouldRender)) {
                    // Row holding the price label and the chevron icon
                    val rowModifier = x.d1_2.c(n1.o_2.a, 1.0F)
                    val rowMeasurePolicy = x.z0_2.a(x.h_2.e, n1.b_2.s, composer, 54)
                    val compositeKeyHash = java.lang.Long.hashCode(composerImpl.T)
                    val localMap = composerImpl.l()
                    val modifier = n1.a_2.c(rowModifier, composer)
                    val nodeFactory = o2.f_2.b
                    // Every call that builds the row's contents falls between this Z() and the
                    // p(true) at the end of the branch: the label, the call with 8 and the icon.
                    // Moving any of them outside that span changes where they end up.
                    composerImpl.Z()
                    if (composerImpl.S) {
                        composerImpl.k(nodeFactory)
                    } else {
                        composerImpl.j0()
                    }
                    // Each of these five calls pairs a value (the measure policy, the local map,
                    // the hash, nothing, and the modifier) with a different o2.f_2 key, in that
                    // order.
                    w0.q_2.s(rowMeasurePolicy, o2.f_2.e, composer)
                    w0.q_2.s(localMap, o2.f_2.d, composer)
                    w0.q_2.s(compositeKeyHash, o2.f_2.f, composer)
                    w0.q_2.o(composer, o2.f_2.g)
                    w0.q_2.s(modifier, o2.f_2.c, composer)

                    // Price in large type followed by the period in small type
                    val labelBuilder = z2.d_2()
                    val text = labelBuilder.a
                    // The price uses size M(24) and d3.k_2.o_3. The period that follows uses M(14)
                    // and d3.k_2.d, so the two spans differ in size and in that fifth argument.
                    val priceStyle = labelBuilder.c(
                        z2.f0_2(
                            0L, android.support.v4.media.session.b_2.M(24), d3.k_2.o_3, null, null, null, null, 0L,
                            null, null, null, 0L, null, null, 65529,
                        ),
                    )
                    // The finally block makes sure that each value returned by c is passed back to
                    // b, even when append throws.
                    val appended = try {
                        text.append("\u20b969")
                    } finally {
                        labelBuilder.b(priceStyle)
                    }
                    val periodStyle = labelBuilder.c(
                        z2.f0_2(
                            0L, android.support.v4.media.session.b_2.M(14), d3.k_2.d, null, null, null, null, 0L,
                            null, null, null, 0L, null, null, 65529,
                        ),
                    )
                    try {
                        // appended is the builder that append returned, so the period text follows
                        // the price in the same label.
                        appended.append(" / month")
                    } finally {
                        labelBuilder.b(periodStyle)
                    }
                    // The label is produced only after both styled spans have been closed.
                    val label = labelBuilder.d()
                    val contentColor = u1.u_2.b
                    t0.y1_2.c(label, null, contentColor, 0L, 0L, 0L, 0, false, 0, 0, null, null, null, composer, 384)
                    // The call with 8 sits between the label and the chevron in the row.
                    x.b_2.f(x.d1_2.j(8), composer)

                    // The chevron vector is built once and cached
                    var icon = l6.b_2.e
                    // The path is built only while the static field is null. After the first pass
                    // every instance reuses the cached vector, including its fill made from
                    // contentColor.
                    if (icon == null) {
                        val iconBuilder = b2.f_2("Filled.ChevronRight", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96)
                        val defaultFillType = b2.j0_2.a
                        val fill = u1.v0_2(contentColor)
                        val pathNodes = ArrayList<Any>(32)
                        // The seven path nodes are added in drawing order, and the last one,
                        // b2.l.c, ends the path.
                        pathNodes.add(b2.p_2(10.0F, 6.0F))
                        pathNodes.add(b2.o_2(8.59F, 7.41F))
                        pathNodes.add(b2.o_2(13.17F, 12.0F))
                        pathNodes.add(b2.w_2(-4.58F, 4.59F))
                        pathNodes.add(b2.o_2(10.0F, 18.0F))
                        pathNodes.add(b2.w_2(6.0F, -6.0F))
                        pathNodes.add(b2.l.c)
                        b2.f_2.a(iconBuilder, pathNodes, fill)
                        icon = iconBuilder.b()
                        l6.b_2.e = icon
                    }
                    // The icon gets the same contentColor as the label, with "Subscribe" as its
                    // description.
                    t0.v_2.a(icon, "Subscribe", null, contentColor, composer, 3120, 4)
                    composerImpl.p(true)
                } else {
                    composerImpl.R()
                }
                y8.x_2.a
            }
        }
    }
}
