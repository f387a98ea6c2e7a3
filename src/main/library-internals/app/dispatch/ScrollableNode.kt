/*
 * Supplies accessibility scroll semantics for a scrollable layout. updateSemanticsValues builds
 * the axis range and the optional scroll action, and applySemantics later publishes them with the
 * scroll-by handler, the scroll-to-index action and item-count collection info.
 */
package app.dispatch

import b2.FunctionAdapter
import n1.BaseNode
import o2.Invalidatable
import u.Orientation
import w2.AccessibilityAction
import w2.AxisRange
import w2.ScrollCount
import w2.SemanticsActions
import w2.SemanticsConfig
import w2.SemanticsProperties
import z.CountState

/**
 * Supplies the scroll semantics of a scrollable layout: axis range, scroll actions and collection info.
 */
class ScrollableNode(
    var state: () -> Any?,
    var orientation: CountState,
    var value: Orientation,
    var isConstrainedInfinite: Boolean,
) : BaseNode(), Invalidatable {
    /**
     * Assigned by updateSemanticsValues during init, so it is already set before applySemantics
     * reads it.
     */
    lateinit var scrollAxisRange: AxisRange
    var scrollAction: ScrollAction? = null
    val scrollByHandler = ScrollAction(this, 0)

    init {
        updateSemanticsValues()
    }

    override fun applySemantics(config: SemanticsConfig) {
        config.set(SemanticsProperties.IsScrollable, true)
        config.set(SemanticsProperties.ScrollBy, scrollByHandler)

        // Only Vertical selects the vertical axis, and every other orientation reports on the
        // horizontal axis.
        if (value == Orientation.Vertical) {
            config.set(SemanticsProperties.VerticalAxis, scrollAxisRange)
        } else {
            config.set(SemanticsProperties.HorizontalAxis, scrollAxisRange)
        }

        val action = scrollAction
        // The scroll action is present only when isConstrainedInfinite was true at the last
        // update.
        if (action != null) {
            config.set(SemanticsActions.Scroll, AccessibilityAction(null, action))
        }

        config.set(
            SemanticsActions.ScrollToIndex,
            AccessibilityAction(null, FunctionAdapter(ScrollLambda(this, 2), 27))
        )

        config.set(SemanticsProperties.CollectionInfo, ScrollCount((orientation.itemCount.value as Number).toInt(), 1))
    }

    override val shouldAutoInvalidate: Boolean = false

    /**
     * Changing isConstrainedInfinite has no effect on the published semantics until this is called
     * again.
     */
    fun updateSemanticsValues() {
        scrollAxisRange = AxisRange(ScrollLambda(this, 0), ScrollLambda(this, 1))
        scrollAction = if (isConstrainedInfinite) ScrollAction(this, 1) else null
    }
}
