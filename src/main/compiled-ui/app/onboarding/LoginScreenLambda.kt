package app.onboarding

import actions.DismissLambda
import android.support.v4.media.session.SpUnits
import animation.VisibilityScope
import com.google.firebase.FirebaseHandle
import components.BasicTextFields
import components.DoneActionLambda
import components.KeyboardActionsConfig
import components.KeyboardConfig
import components.MenuContentLambda
import components.StateSetterLambda
import components.ValueDoneActionLambda
import flow.FlowSource
import focus.FocusModifiers
import focus.FocusRequester
import font.FontWeight
import foundation.Drawing
import graphics.BackgroundSpec
import colorspace.Color
import input.FieldValue
import lambdas.ComposableLambdas
import layout.Arrangements
import layout.Boxes
import layout.Columns
import layout.LayoutHelpers
import layout.Rows
import layout.SizeModifiers
import material.HostState
import material.IconButtons
import material.Menus
import material.SignInPanel
import material.TextComponents
import node.UiNodeOps
import palette.AppColors
import paragraph.TextAlignment
import platform.SoftwareKeyboard
import runtime.ComposeState
import runtime.Composer
import runtime.ComposerDefaults
import runtime.ComposerImpl
import runtime.NodeUpdater
import runtime.State
import shape.Shapes
import text.TextStyle
import theme.AppTypography
import ui.Alignments
import ui.EmptyModifier
import ui.ModifierMaterializer
import widgets.TrailingIconLambda

/**
 * One function object whose behaviour is picked by kind. Each constructor fills the same five
 * untyped fields with different kinds of objects, and invoke casts them back. A field is only
 * valid for the kind that its constructor paired it with.
    // (the inlined library lines that stood here are in src/main/library-internals, same path)
    /**
     * The caller supplies kind here, and it must be 0 or 1. Any other value reaches the else
     * branch, whose first cast of state to FirebaseHandle throws ClassCastException. Kind 0 needs
     * inputState to hold a String. Kind 1 needs inputState to hold a FieldValue and extraState to
     * hold a Boolean.
     */
    constructor(
        label: String?,
        isBusy: Boolean,
        keyboard: SoftwareKeyboard,
        onSubmit: Function1<*, *>,
        focusRequester: FocusRequester,
        inputState: ComposeState,
        extraState: ComposeState,
        kind: Int
    ) {
        this.kind = kind
        this.label = label
        this.isBusy = isBusy
        state = keyboard
        callback = onSubmit
        handler = focusRequester
        valueState = inputState
        scope = extraState
    }

    /**
     * page is the scope or inner content, p2 the Composer and p3 the packed change flags. Every
     * path returns Unit.
     */
    override fun invoke(page: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val keyboard = state as SoftwareKeyboard
                val onSubmit = callback as (Any?) -> Unit
                val focusRequester = handler as FocusRequester
                val nameState = valueState as ComposeState
                val busyState = scope as ComposeState
                page as VisibilityScope
                val composer = p2 as Composer
                val changed = p3 as Int
                // shouldRun is false only when bit 0x10 is set and bit 0x01 is clear, for example
                // when changed is 16. Values like 17 or 0 still let shouldExecute run the body.
                val shouldRun = (changed and 0x11) != 16
                val composerImpl = composer as ComposerImpl
                if (composerImpl.shouldExecute(changed and 1, shouldRun)) {
                    val root = EmptyModifier.INSTANCE
                    // Outer column
                    val columnModifier = LayoutHelpers.padding(SizeModifiers.fillMaxWidth(root, 1.0f), 24f, 32f)
                    val columnAlignment = Alignments.CenterHorizontally
                    val spacing = 12f
                    val columnPolicy = Columns.measurePolicy(Arrangements.spacedBy(spacing), columnAlignment, composer, 54)
                    val columnHash = composerImpl.compoundKeyHash.hashCode()
                    val columnLocals = composerImpl.currentLocalMap()
                    val columnMaterialized = ModifierMaterializer.materialize(columnModifier, composer)
                    val constructor = UiNodeOps.constructor
                    // A node must be started before its setters run. When inserting, a fresh node
                    // is built; otherwise the node from the previous composition is reused and
                    // only changed properties are written.
                    composerImpl.startNode()
                    if (composerImpl.inserting) {
                        composerImpl.createNode(constructor)
                    } else {
                        composerImpl.useNode()
                    }
                    val setMeasurePolicy = UiNodeOps.setMeasurePolicy
                    NodeUpdater.set(columnPolicy, setMeasurePolicy, composer)
                    val setLocalMap = UiNodeOps.setLocalMap
                    NodeUpdater.set(columnLocals, setLocalMap, composer)
                    val setKeyHash = UiNodeOps.setKeyHash
                    NodeUpdater.set(columnHash, setKeyHash, composer)
                    val keyHashCheck = UiNodeOps.keyHashCheck
                    // The key-hash check runs after the hash is set and before the modifier, and
                    // every node here follows that same order.
                    NodeUpdater.apply(composer, keyHashCheck)
                    val setModifier = UiNodeOps.setModifier
                    NodeUpdater.set(columnMaterialized, setModifier, composer)
                    // Row with the input field and the submit button
                    val rowModifier = SizeModifiers.fullWidth()
                    val rowPolicy = Rows.measurePolicy(Arrangements.spacedBy(spacing), Alignments.CenterVertically, composer, 54)
                    val rowHash = composerImpl.compoundKeyHash.hashCode()
                    val rowLocals = composerImpl.currentLocalMap()
                    val rowMaterialized = ModifierMaterializer.materialize(rowModifier, composer)
                    composerImpl.startNode()
                    if (composerImpl.inserting) {
                        composerImpl.createNode(constructor)
                    } else {
                        composerImpl.useNode()
                    }
                    NodeUpdater.set(rowPolicy, setMeasurePolicy, composer)
                    NodeUpdater.set(rowLocals, setLocalMap, composer)
                    NodeUpdater.set(rowHash, setKeyHash, composer)
                    NodeUpdater.apply(composer, keyHashCheck)
                    NodeUpdater.set(rowMaterialized, setModifier, composer)
                    val fieldWidth = SizeModifiers.width(200f)
                    val fieldHeight = 56f
                    val boxModifier = LayoutHelpers.paddingDefaults(
                        Drawing.background(
                            SizeModifiers.height(fieldWidth, fieldHeight),
                            Color.withAlpha(0.85f, Color.Light),
                            Shapes.percentRounded(28)
                        ),
                        20f, 0.0f, 2
                    )
                    val boxPolicy = Boxes.measurePolicy(Alignments.Center, false)
                    val boxHash = composerImpl.compoundKeyHash.hashCode()
                    val boxLocals = composerImpl.currentLocalMap()
                    val boxMaterialized = ModifierMaterializer.materialize(boxModifier, composer)
                    composerImpl.startNode()
                    if (composerImpl.inserting) {
                        composerImpl.createNode(constructor)
                    } else {
                        composerImpl.useNode()
                    }
                    NodeUpdater.set(boxPolicy, setMeasurePolicy, composer)
                    NodeUpdater.set(boxLocals, setLocalMap, composer)
                    NodeUpdater.set(boxHash, setKeyHash, composer)
                    NodeUpdater.apply(composer, keyHashCheck)
                    NodeUpdater.set(boxMaterialized, setModifier, composer)
                    // The cast fails if nameState ever holds anything but a String.
                    val name = nameState.value as String
                    val busy = isBusy
                    val enabled = !busy
                    val typography = AppTypography.typography
                    val bodyStyle = typography.bodyText
                    val colors = AppColors.current
                    val textColor = colors.textPrimary
                    var buttonColor = colors.primary
                    val fieldStyle = TextStyle.copyWith(bodyStyle, textColor, SpUnits.sp(16), null, null, 0L, 0L, null, 16777212)
                    val keyboardOptions = KeyboardConfig(118)
                    // Keyboard "done" action, remembered per keyboard and callback
                    val doneChanged = composerImpl.changed(keyboard) or composerImpl.changed(onSubmit)
                    var doneAction = composerImpl.rememberedValue()
                    val empty = ComposerDefaults.Empty
                    if (doneChanged || doneAction === empty) {
                        doneAction = DoneActionLambda(keyboard, onSubmit, nameState, busyState, 2)
                        composerImpl.updateRememberedValue(doneAction)
                    }
                    val keyboardActions = KeyboardActionsConfig(62, doneAction as (Any?) -> Unit)
                    val fieldModifier = FocusModifiers.focusRequester(SizeModifiers.fillMaxWidth(root, 1.0f), focusRequester)
                    var setter = composerImpl.rememberedValue()
                    // This setter has no keys, so it is created on the first composition only and
                    // reused afterwards.
                    if (setter === empty) {
                        setter = StateSetterLambda(nameState, 6)
                        composerImpl.updateRememberedValue(setter)
                    }
                    BasicTextFields.stringField(
                        name, setter as (Any?) -> Unit, fieldModifier, enabled, fieldStyle, keyboardOptions,
                        keyboardActions, true, 0, 0, null, null, null, null,
                        ComposableLambdas.create(440220486, LoginContentLambda(nameState, 0), composer), composer,
                        102236208, 196608, 32272
                    )
                    // Closes the field box. The button that follows becomes the row's second
                    // child.
                    composerImpl.end(true)
                    // The button is enabled only when not busy and the trimmed name has at least 2
                    // characters. For example, " a " trims to length 1 and is disabled, while "Al"
                    // is enabled.
                    val canSubmit = !busy && (nameState.value as String).trim().length >= 2
                    val buttonSize = SizeModifiers.size(root, fieldHeight)
                    // This must stay the same test as canSubmit, or the dimmed colour and the
                    // enabled state would disagree.
                    if (!busy && (nameState.value as String).trim().length >= 2) {
                        // Each branch opens a group with its own key, so the composer can tell
                        // which branch ran last time.
                        composerImpl.startGroup(-2102750102)
                        composerImpl.end(false)
                    } else {
                        composerImpl.startGroup(-2102747051)
                        // The disabled look is the primary colour at 40% alpha.
                        buttonColor = Color.withAlpha(0.4f, buttonColor)
                        composerImpl.end(false)
                    }
                    val buttonModifier = Drawing.background(buttonSize, buttonColor, Shapes.circle)
                    // changedFlag checks the Boolean busy. The click handler is rebuilt when busy,
                    // keyboard or onSubmit changes.
                    val clickChanged = composerImpl.changedFlag(busy) or composerImpl.changed(keyboard) or
                        composerImpl.changed(onSubmit)
                    var onClick = composerImpl.rememberedValue()
                    if (clickChanged || onClick === empty) {
                        onClick = SubmitClickLambda(busy, keyboard, onSubmit, nameState, 0)
                        composerImpl.updateRememberedValue(onClick)
                    }
                    IconButtons.button(
                        onClick as () -> Unit, buttonModifier, canSubmit, null, null,
                        ComposableLambdas.create(863842529, SubmitButtonContentLambda(busy, 0), composer), composer,
                        1572864, 56
                    )
                    // Closes the row. The message below is placed in the column under the row.
                    composerImpl.end(true)
                    val message = label
                    // Any non-null label is shown as an error caption, even an empty one. A null
                    // label only opens an empty group.
                    if (message != null) {
                        composerImpl.startGroup(1729214263)
                        val captionStyle = typography.captionText
                        val messageColor = colors.error
                        TextComponents.text(
                            message,
                            LayoutHelpers.padding(
                                Drawing.background(
                                    SizeModifiers.fillMaxWidth(root, 1.0f),
                                    Color.withAlpha(0.1f, colors.error),
                                    Shapes.rounded(spacing)
                                ),
                                16f, 8f
                            ),
                            messageColor, 0L, null, 0L, TextAlignment(3), 0L, 0, false, 0, 0, captionStyle, composer,
                            0, 0, 130040
                        )
                        composerImpl.end(false)
                    } else {
                        composerImpl.startGroup(1729727747)
                        composerImpl.end(false)
                    }
                    // Closes the outer column opened at the start of this branch.
                    composerImpl.end(true)
                } else {
                    // When nothing changed, the whole column is skipped and the previous output is
                    // kept.
                    composerImpl.skipToGroupEnd()
                }
            }
            1 -> {
                val keyboard = state as SoftwareKeyboard
                val onSubmit = callback as (Any?) -> Unit
                val focusRequester = handler as FocusRequester
                val inputState = valueState as ComposeState
                val menuState: State = scope as ComposeState
                page as VisibilityScope
                val composer = p2 as Composer
                val changed = p3 as Int
                val shouldRun = (changed and 0x11) != 16
                val composerImpl = composer as ComposerImpl
                if (composerImpl.shouldExecute(changed and 1, shouldRun)) {
                    val root = EmptyModifier.INSTANCE
                    // Outer column
                    val columnModifier = LayoutHelpers.padding(SizeModifiers.fillMaxWidth(root, 1.0f), 24f, 32f)
                    val columnAlignment = Alignments.CenterHorizontally
                    val spacing = 12f
                    val columnPolicy = Columns.measurePolicy(Arrangements.spacedBy(spacing), columnAlignment, composer, 54)
                    val columnHash = composerImpl.compoundKeyHash.hashCode()
                    val columnLocals = composerImpl.currentLocalMap()
                    val columnMaterialized = ModifierMaterializer.materialize(columnModifier, composer)
                    val constructor = UiNodeOps.constructor
                    composerImpl.startNode()
                    if (composerImpl.inserting) {
                        composerImpl.createNode(constructor)
                    } else {
                        composerImpl.useNode()
                    }
                    val setMeasurePolicy = UiNodeOps.setMeasurePolicy
                    NodeUpdater.set(columnPolicy, setMeasurePolicy, composer)
                    val setLocalMap = UiNodeOps.setLocalMap
                    NodeUpdater.set(columnLocals, setLocalMap, composer)
                    val setKeyHash = UiNodeOps.setKeyHash
                    NodeUpdater.set(columnHash, setKeyHash, composer)
                    val keyHashCheck = UiNodeOps.keyHashCheck
                    NodeUpdater.apply(composer, keyHashCheck)
                    val setModifier = UiNodeOps.setModifier
                    NodeUpdater.set(columnMaterialized, setModifier, composer)
                    // Row with the input field and the submit button
                    val rowModifier = SizeModifiers.fullWidth()
                    val rowPolicy = Rows.measurePolicy(Arrangements.spacedBy(spacing), Alignments.CenterVertically, composer, 54)
                    val rowHash = composerImpl.compoundKeyHash.hashCode()
                    val rowLocals = composerImpl.currentLocalMap()
                    val rowMaterialized = ModifierMaterializer.materialize(rowModifier, composer)
                    composerImpl.startNode()
                    if (composerImpl.inserting) {
                        composerImpl.createNode(constructor)
                    } else {
                        composerImpl.useNode()
                    }
                    NodeUpdater.set(rowPolicy, setMeasurePolicy, composer)
                    NodeUpdater.set(rowLocals, setLocalMap, composer)
                    NodeUpdater.set(rowHash, setKeyHash, composer)
                    NodeUpdater.apply(composer, keyHashCheck)
                    NodeUpdater.set(rowMaterialized, setModifier, composer)
                    val fieldWidth = SizeModifiers.width(220f)
                    val fieldHeight = 56f
                    val fieldBackground = Drawing.background(
                        SizeModifiers.height(fieldWidth, fieldHeight),
                        Color.withAlpha(0.85f, Color.Light),
                        Shapes.percentRounded(28)
                    )
                    val horizontalPadding = 16f
                    val boxModifier = LayoutHelpers.paddingDefaults(fieldBackground, horizontalPadding, 0.0f, 2)
                    val boxPolicy = Boxes.measurePolicy(Alignments.Center, false)
                    val boxHash = composerImpl.compoundKeyHash.hashCode()
                    val boxLocals = composerImpl.currentLocalMap()
                    val boxMaterialized = ModifierMaterializer.materialize(boxModifier, composer)
                    composerImpl.startNode()
                    if (composerImpl.inserting) {
                        composerImpl.createNode(constructor)
                    } else {
                        composerImpl.useNode()
                    }
                    NodeUpdater.set(boxPolicy, setMeasurePolicy, composer)
                    NodeUpdater.set(boxLocals, setLocalMap, composer)
                    NodeUpdater.set(boxHash, setKeyHash, composer)
                    NodeUpdater.apply(composer, keyHashCheck)
                    NodeUpdater.set(boxMaterialized, setModifier, composer)
                    val value = inputState.value as FieldValue
                    val busy = isBusy
                    val enabled = !busy
                    val typography = AppTypography.typography
                    val bodyStyle = typography.bodyText
                    val colors = AppColors.current
                    val textColor = colors.textPrimary
                    var buttonColor = colors.primary
                    val fieldStyle = TextStyle.copyWith(bodyStyle, textColor, SpUnits.sp(16), null, null, 0L, 0L, null, 16777212)
                    // Kind 0 uses KeyboardConfig(118) for its field.
                    val keyboardOptions = KeyboardConfig(115)
                    // Keyboard "done" action, remembered per keyboard and callback
                    val doneChanged = composerImpl.changed(keyboard) or composerImpl.changed(onSubmit)
                    var doneAction = composerImpl.rememberedValue()
                    val empty = ComposerDefaults.Empty
                    if (doneChanged || doneAction === empty) {
                        doneAction = ValueDoneActionLambda(keyboard, onSubmit, inputState)
                        composerImpl.updateRememberedValue(doneAction)
                    }
                    val keyboardActions = KeyboardActionsConfig(62, doneAction as (Any?) -> Unit)
                    val fieldModifier = FocusModifiers.focusRequester(SizeModifiers.fillMaxWidth(root, 1.0f), focusRequester)
                    var setter = composerImpl.rememberedValue()
                    // Created once with no keys, like the String setter in kind 0, but it writes a
                    // FieldValue into inputState.
                    if (setter === empty) {
                        setter = StateSetterLambda(inputState, 7)
                        composerImpl.updateRememberedValue(setter)
                    }
                    // The trailing icon receives keyboard and menuState, so it can toggle the
                    // dropdown.
                    BasicTextFields.valueField(
                        value, setter as (Any?) -> Unit, fieldModifier, enabled, fieldStyle, keyboardOptions,
                        keyboardActions, true, 0, 0, null, null, null,
                        ComposableLambdas.create(1454606798, TrailingIconLambda(7, keyboard, menuState), composer),
                        composer, 102236208
                    )
                    // The cast fails if menuState holds anything but a Boolean.
                    val expanded = menuState.value as Boolean
                    // onDismiss is rebuilt only when keyboard changes. focusRequester and
                    // menuState are captured from the first build.
                    val keyboardChanged = composerImpl.changed(keyboard)
                    var onDismiss = composerImpl.rememberedValue()
                    if (keyboardChanged || onDismiss === empty) {
                        onDismiss = DismissLambda(focusRequester, keyboard, menuState, 3)
                        composerImpl.updateRememberedValue(onDismiss)
                    }
                    Menus.dropdown(
                        expanded, onDismiss as () -> Unit, SizeModifiers.heightIn(root, 0.0f, 300f, 1), 0L, null,
                        null, null, 0L, 0.0f, 0.0f,
                        ComposableLambdas.create(
                            -150876810,
                            MenuContentLambda(keyboard, focusRequester, inputState, menuState, 2),
                            composer
                        ),
                        composer, 384
                    )
                    // The dropdown is composed inside the field box before this end closes it.
                    composerImpl.end(true)
                    // The rule here is stricter than in kind 0. The trimmed text must have more
                    // than 3 characters, so "abc" is disabled and "abcd" is enabled.
                    val canSubmit = !busy && (inputState.value as FieldValue).annotatedText.text.trim().length > 3
                    val buttonSize = SizeModifiers.size(root, fieldHeight)
                    // This must stay the same test as canSubmit, or the colour and the enabled
                    // state would disagree.
                    if (!busy && (inputState.value as FieldValue).annotatedText.text.trim().length > 3) {
                        composerImpl.startGroup(-54859214)
                        composerImpl.end(false)
                    } else {
                        composerImpl.startGroup(-54856163)
                        buttonColor = Color.withAlpha(0.4f, buttonColor)
                        composerImpl.end(false)
                    }
                    val buttonModifier = Drawing.background(buttonSize, buttonColor, Shapes.circle)
                    // The click handler is rebuilt when busy, keyboard or onSubmit changes.
                    val clickChanged = composerImpl.changedFlag(busy) or composerImpl.changed(keyboard) or
                        composerImpl.changed(onSubmit)
                    var onClick = composerImpl.rememberedValue()
                    if (clickChanged || onClick === empty) {
                        onClick = SubmitClickLambda(busy, keyboard, onSubmit, inputState, 1)
                        composerImpl.updateRememberedValue(onClick)
                    }
                    IconButtons.button(
                        onClick as () -> Unit, buttonModifier, canSubmit, null, null,
                        ComposableLambdas.create(533497001, SubmitButtonContentLambda(busy, 1), composer), composer,
                        1572864, 56
                    )
                    composerImpl.end(true)
                    val message = label
                    if (message != null) {
                        composerImpl.startGroup(2056616239)
                        val captionStyle = typography.captionText
                        val messageColor = colors.error
                        TextComponents.text(
                            message,
                            LayoutHelpers.padding(
                                Drawing.background(
                                    SizeModifiers.fillMaxWidth(root, 1.0f),
                                    Color.withAlpha(0.1f, colors.error),
                                    Shapes.rounded(spacing)
                                ),
                                horizontalPadding, 8f
                            ),
                            messageColor, 0L, null, 0L, TextAlignment(3), 0L, 0, false, 0, 0, captionStyle, composer,
                            0, 0, 130040
                        )
                        composerImpl.end(false)
                    } else {
                        composerImpl.startGroup(2057129723)
                        composerImpl.end(false)
                    }
                    composerImpl.end(true)
                } else {
                    composerImpl.skipToGroupEnd()
                }
            }
            else -> {
    // (the inlined library lines that stood here are in src/main/library-internals, same path)
        }
        // Every kind returns Unit.
        return Unit
    }
}
