/*
 * UiContentLambda is a three-argument function whose four captured slots and variant select one of
 * three composable bodies, each driving UiComposerImpl through remembered slots. Variant 0 builds
 * a cursor-drawing decoration for an editor, variant 1 renders a label through LabelRenderer, and
 * any other variant lists option-catalog entries as menu items with remembered click handlers.
 * Each body reads remembered values in a fixed order and replaces them only when their inputs
 * change.
 */
package app.ai

import checks.Failures
import composables.ComposableLambdas
import cursor.BlinkState
import draw.CursorDrawer
import editing.EditValue
import editing.OffsetMap
import focus.FocusTarget
import graphics.Fill
import graphics.SolidFill
import labels.LabelOwner
import labels.LabelRenderer
import labels.LabelScope
import layout.Decoration
import layout.NoDecoration
import menus.MenuItems
import nodes.CursorBlinkJob
import options.OptionCatalog
import options.OptionClickHandler
import painting.DrawModifiers
import platform.Locals
import platform.UiController
import platform.WindowState
import rows.OptionLabel
import runtime.Effects
import runtime.MutableValue
import runtime.RememberSlot
import runtime.UiComposer
import runtime.UiComposerImpl
import styled.Selection

class UiContentLambda(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val variant: Int
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The public constructor fixes variant 1; other variants come from the primary constructor,
     * whose slots must hold the types each branch casts to.
     */
    constructor(
        label: Function2<Any?, Any?, Any?>,
        owner: LabelOwner,
        content: Function3<Any?, Any?, Any?, Any?>,
        onClick: Function0<Any?>
    ) : this(label, owner, content, onClick, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (variant) {
            0 -> {
                val brush = first as Fill
                val state = second as EditorState
                val value = third as EditValue
                val offsetMap = fourth as OffsetMap
                val modifier = p1 as Decoration
                val composer = p2 as UiComposer
                val composerImpl = composer as UiComposerImpl
                // This outer group is closed at the end of the branch, and each inner branch opens
                // and closes its own group so the nesting matches.
                composerImpl.startGroup(-84507373)
                val blinkEnabled = composerImpl.read(Locals.cursorBlink) as Boolean
                val blinkChanged = composerImpl.changedBoolean(blinkEnabled)
                var remembered = composerImpl.rememberedValue()
                val empty = RememberSlot.EMPTY
                if (blinkChanged || remembered === empty) {
                    remembered = BlinkState(blinkEnabled)
                    composerImpl.updateRememberedValue(remembered)
                }
                val blinkState = remembered as BlinkState
                // Only a SolidFill with color 16L counts as unspecified; every other Fill lets the
                // cursor be drawn.
                val brushSpecified = !(brush is SolidFill && brush.color == 16L)
                val result: Decoration
                // All four checks must hold; a range selection, for example, is not collapsed and
                // yields NoDecoration.
                if ((composerImpl.read(Locals.windowInfo) as WindowState).focused.value as Boolean && state.hasFocus() && Selection.isCollapsed(value.selection) && brushSpecified) {
                    composerImpl.startGroup(-707487962)
                    val content = value.content
                    val selection = value.selection
                    // Text and selection are handed to runEffect with the job, which is rebuilt
                    // only when the BlinkState instance changes.
                    val selectionKey = Selection(selection)
                    val blinkStateChanged = composerImpl.changedInstance(blinkState)
                    var effect = composerImpl.rememberedValue()
                    if (blinkStateChanged || effect === empty) {
                        effect = CursorBlinkJob(blinkState, 1)
                        composerImpl.updateRememberedValue(effect)
                    }
                    Effects.runEffect(content, selectionKey, effect as Function2<Any?, Any?, Any?>, composerImpl)
                    // `or` evaluates every changed call rather than stopping at the first true
                    // one, so all five inputs are compared on each pass; any change rebuilds
                    // CursorDrawer.
                    val inputsChanged = composerImpl.changedInstance(blinkState) or composerImpl.changedInstance(offsetMap) or composerImpl.changed(value) or composerImpl.changedInstance(state) or composerImpl.changed(brush)
                    var drawer = composerImpl.rememberedValue()
                    if (inputsChanged || drawer === empty) {
                        val cursorDrawer = CursorDrawer(blinkState, offsetMap, value, state, brush, 1)
                        composerImpl.updateRememberedValue(cursorDrawer)
                        drawer = cursorDrawer
                    }
                    result = DrawModifiers.withContent(modifier, drawer as Function1<Any?, Any?>)
                    composerImpl.endGroup(false)
                } else {
                    composerImpl.startGroup(-705473241)
                    composerImpl.endGroup(false)
                    result = NoDecoration
                }
                composerImpl.endGroup(false)
                return result
            }
            1 -> {
                val label = first as Function2<Any?, Any?, Any?>
                val owner = second as LabelOwner
                val content = third as Function3<Any?, Any?, Any?, Any?>
                val onClick = fourth as Function0<Any?>
                val scope = p1 as LabelScope
                val composer = p2 as UiComposer
                var changed = p3 as Int
                // When both the 2 and 4 bits of changed are clear, the scope state is computed
                // here: 4 if the composer sees the scope as changed, otherwise 2.
                if ((changed and 6) == 0) {
                    changed = changed or if ((composer as UiComposerImpl).changed(scope)) 4 else 2
                }
                // Skipping is possible only when changed masked with 0x13 equals 18; for example
                // changed 2 from the step above gives 2, so the body runs, while 18 or 50 gives
                // 18.
                val shouldRender = (changed and 0x13) != 18
                val skipFlag = changed and 1
                val composerImpl = composer as UiComposerImpl
                if (composerImpl.shouldRun(skipFlag, shouldRender)) {
                    val text = label.invoke(composer, 0) as String
                    // A blank label is reported through Failures.report, but rendering still goes
                    // ahead with it.
                    if (text.isBlank()) {
                        Failures.report("Label must not be blank")
                    }
                    // Shifting left by 9 and masking with 0x1c00 moves the 2, 4 and 8 bits of
                    // changed upward; changed 4 becomes 0x800.
                    LabelRenderer.render(text, true, scope, content, onClick, composer, (changed shl 9) and 0x1c00)
                } else {
                    composerImpl.skipGroup()
                }
                return Unit
            }
            else -> {
                val controller = first as UiController
                val focusTarget = second as FocusTarget
                val menuState = third as MutableValue
                val optionState = fourth as MutableValue
                val composer = p2 as UiComposer
                val changed = p3 as Int
                // Here p1 is ignored and no scope bits are derived; skipping is possible only when
                // changed masked with 0x11 equals 16.
                val shouldRender = (changed and 0x11) != 16
                val skipFlag = changed and 1
                val composerImpl = composer as UiComposerImpl
                if (composerImpl.shouldRun(skipFlag, shouldRender)) {
                    for (pair in OptionCatalog.pairs as List<Pair<Any?, Any?>>) {
                        val title = pair.first as String
                        val key = pair.second as String
                        val text = ComposableLambdas.remember(-710678451, OptionLabel(title, key, 1), composer)
                        // Only key and controller are compared; the focus target and both mutable
                        // values are captured when the handler is built and kept until one of
                        // those two changes.
                        val inputsChanged = composerImpl.changed(key) or composerImpl.changed(controller)
                        var onClick = composerImpl.rememberedValue()
                        if (inputsChanged || onClick === RememberSlot.EMPTY) {
                            val handler = OptionClickHandler(key, focusTarget, controller, menuState, optionState)
                            composerImpl.updateRememberedValue(handler)
                            onClick = handler
                        }
                        MenuItems.item(text, onClick as Function0<Any?>, null, false, null, null, composer, 6)
                    }
                } else {
                    composerImpl.skipGroup()
                }
                return Unit
            }
        }
    }
}
