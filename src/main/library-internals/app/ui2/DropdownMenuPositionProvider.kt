/*
 * Chooses where a popup sits relative to its anchor inside the window. Horizontal candidates are
 * tried in order, and the first whose x keeps the popup inside the window wins. Vertical
 * candidates must also stay verticalMargin away from the top and bottom edges. In both lists the
 * last candidate is taken if nothing earlier fits. The x and y results are packed into one Long,
 * reported through onPositionCalculated together with ra.l.d of offset and size, and returned.
 */
package app.ui2

import q3.c0_2
import app.progress.f0_2

class DropdownMenuPositionProvider(
    val contentOffset: Long,
    val density: m3.c_2,
    val onPositionCalculated: ba.a_2
) : c0_2 {
    /**
     * Declared before the positioners because the edge positioners read it; Kotlin runs
     * initializers in order, so moving it below them would hand them 0.
     */
    val verticalMargin = density.f0(f0_2.a)
    public override fun d(
        anchorBounds: m3.k_2,
        windowSize: Long,
        layoutDirection: m3.m_2,
        popupContentSize: Long
    ): Long {
        // Window and popup sizes are packed Longs, with the width in the high 32 bits and the
        // height in the low 32.
        val windowWidth = (windowSize shr 32).toInt()
        val horizontalPositioners = listOf<HorizontalMenuPosition>(
            startPositioner,
            endPositioner,
            if ((anchorBounds.a() shr 32).toInt() < windowWidth / 2) topPositioner else bottomPositioner
        )
        var x = 0
        for (positioner in horizontalPositioners) {
            val popupWidth = (popupContentSize shr 32).toInt()
            // x is overwritten on each try, so when nothing fits it keeps the last candidate's
            // value. For example, with a window of 1080, a popup of 300 and x of 900, the right
            // edge is 1200 > 1080, so the next candidate is tried.
            x = positioner.position(anchorBounds, windowSize, popupWidth, layoutDirection)
            // Break when position was found, or if it's the last option.
            if (positioner === horizontalPositioners.last() ||
                (x >= 0 && popupWidth + x <= windowWidth)
            ) {
                break
            }
        }

        val windowHeight = (windowSize and 0xffffffffL).toInt()
        val verticalPositioners = listOf<VerticalMenuPosition>(
            expandedPositioner,
            reversePositioner,
            centerPositioner,
            if ((anchorBounds.a() and 0xffffffffL).toInt() < windowHeight / 2) startEdgeAnchor else endEdgeAnchor
        )
        var y = 0
        for (positioner in verticalPositioners) {
            val popupHeight = (popupContentSize and 0xffffffffL).toInt()
            val position = positioner.position(anchorBounds, windowSize, popupHeight)
            // Break when position was found, or if it's the last option.
            if (positioner === verticalPositioners.last() ||
                position >= verticalMargin && popupHeight + position <=
                windowHeight - verticalMargin
            ) {
                y = position
                break
            }
        }
        // The mask stops a negative y from overwriting the x half.
        val menuOffset = (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)
        onPositionCalculated.invoke(
            anchorBounds, ra.l.d(menuOffset, popupContentSize)
        )
        return menuOffset
    }

    val startPositioner = HorizontalAnchorPosition(
        n1.b_2.u, n1.b_2.u, density.f0(m3.g_2.a(contentOffset)))

    val endPositioner = HorizontalAnchorPosition(
        n1.b_2.w, n1.b_2.w, density.f0(m3.g_2.a(contentOffset)))

    val topPositioner = HorizontalWindowPosition(
        n1.a_2.c)

    val bottomPositioner = HorizontalWindowPosition(
        n1.a_2.d)

    val expandedPositioner = VerticalAnchorPosition(
        n1.b_2.r, n1.b_2.t, density.f0(m3.g_2.b(contentOffset)))

    val reversePositioner = VerticalAnchorPosition(
        n1.b_2.t, n1.b_2.r, density.f0(m3.g_2.b(contentOffset)))

    val centerPositioner = VerticalAnchorPosition(
        n1.b_2.s, n1.b_2.r, density.f0(m3.g_2.b(contentOffset)))

    val startEdgeAnchor = VerticalWindowPosition(
        n1.b_2.r, verticalMargin)

    val endEdgeAnchor = VerticalWindowPosition(
        n1.b_2.t, verticalMargin)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DropdownMenuPositionProvider) return false

        if (contentOffset != other.contentOffset) return false
        if (density != other.density) return false
        if (verticalMargin != other.verticalMargin) return false
        if (onPositionCalculated != other.onPositionCalculated) return false

        return true
    }

    public override fun hashCode(): Int {
        var result = contentOffset.hashCode()
        result = 31 * result + density.hashCode()
        result = 31 * result + verticalMargin
        // The constant 0 term matches the horizontal margin, which toString also reports as 0.
        result = 31 * result + 0
        result = 31 * result + onPositionCalculated.hashCode()
        return result
    }

    public override fun toString(): String {
        return "DropdownMenuPositionProvider(contentOffset=" +
                "${m3.g_2.c(contentOffset)}, " +
                "density=$density, " +
                "verticalMargin=${verticalMargin}, " +
                "horizontalMargin=0, " +
                "onPositionCalculated=$onPositionCalculated)"
    }
}
