/*
 * Carries a text style and a minimum and maximum line count to a node of type e0.z0_2. create
 * copies all three into a new node. update copies them in only when one of them has changed, then
 * recomputes o from the style. equals and hashCode use the same three values, so elements that are
 * equal also hash equal.
 */
package app.ai

internal class HeightInLinesElement(
    val style: z2.n0_2,
    val minLines: Int,
    val maxLines: Int,
) : o2.x0_2<e0.z0_2>() {
    override fun create(): e0.z0_2 {
        val node = e0.z0_2()
        node.a = style
        node.b = minLines
        node.c = maxLines
        // e and f start at -1 on each new node; update never touches them.
        node.e = -1
        node.f = -1
        return node
    }

    override fun update(node: e0.z0_2) {
        val previousStyle = node.a
        val previousMinLines = node.b
        val previousMaxLines = node.c

        // When nothing has changed, the method returns early, so o is not recomputed, d is not set
        // and G() is not called.
        if (previousStyle == style && previousMinLines == minLines && previousMaxLines == maxLines) {
            // No style or line count changed, nothing to do
            return
        }

        node.a = style
        node.b = minLines
        node.c = maxLines
        node.o = z2.e0_2.h(style, o2.k_2.t(node).H)
        node.d = true
        o2.k_2.t(node).G()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeightInLinesElement) return false

        return style == other.style &&
            minLines == other.minLines &&
            maxLines == other.maxLines
    }

    override fun hashCode(): Int {
        var result = style.hashCode()
        result = 31 * result + minLines
        result = 31 * result + maxLines
        return result
    }

    override fun p2.b2_2.inspectableProperties() {
        this.a = "heightInLines"
        val properties = this.c
        properties.b(minLines, "minLines")
        properties.b(maxLines, "maxLines")
        properties.b(style, "textStyle")
    }
}
