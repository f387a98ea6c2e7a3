/*
 * Composes a report form for one chat message inside a rounded light panel: a title, the quoted
 * message text in a tinted box, a text field for the reason, and a row with Cancel and Submit
 * buttons. reasonState holds the typed reason, and while submittingState is true it disables the
 * field and both buttons. Cancel runs onDone directly. Submit runs a remembered ScopedAction built
 * from the scope, submittingState, message, onDone and the reason state, and is enabled only for a
 * non-blank reason. The node tree is a Column holding a Box and a Row, each opened with startNode
 * and closed with end in reverse order.
 */
package app.screens;

import kotlinx.coroutines.CoroutineScope;

import layout.LayoutPolicy;

import node.NodeApplier;
import node.NodeConstructor;
import node.NodeSetter;
import node.NodeSetters;
import node.NodeUpdater;
import node.UiNode;

import material.ButtonColorDefaults;
import material.ButtonColorSet;
import material.Buttons;
import material.TextFields;
import material.Texts;

import colorspace.ColorUtils;
import colorspace.ColorValue;
import colorspace.LayerUtils;
import colorspace.ShapeSpec;

import model.ChatMessage;

import functions.BiCallback;
import functions.Callback;
import functions.OnDone;

import ui.Alignments;
import ui.EmptyModifier;
import ui.HorizontalAlignment;
import ui.Modifier;
import ui.Modifiers;

import runtime.Composables;
import runtime.ComposerImpl;
import runtime.Composer;
import runtime.ComposerKeys;
import runtime.ConsumerSink;
import runtime.ContextScope;
import runtime.EmptySentinel;
import runtime.StateFlow2;

import layouts.Arrangements;
import layouts.BoxLayouts;
import layouts.ColumnLayouts;
import layouts.ColumnPolicy;
import layouts.HorizontalAlignModifier;
import layouts.RowLayouts;
import layouts.RowPolicy;
import layouts.RowWeights;
import layouts.Sizes;
import layouts.Spacing;

import basic.Basics;
import basic.StrokeSpec;

import draw.Clipping;

import shape.CornerShapes;

import font.TextWeight;

import lambdas.ComposableLambda;
import lambdas.LambdaFactory;

import input.StateUpdater;

import text.Strings;

import app.onboarding.LoginContentLambda;
import app.onboarding.ScopedAction;

import core.Unit;

public final class ReportBody implements BiCallback {
    public final ChatMessage message;
    public final ConsumerSink reasonState;
    public final ConsumerSink submittingState;
    public final OnDone onDone;
    public final long buttonColor;
    public final CoroutineScope scope;

    /**
     * Parameters are stored under different names: str becomes reasonState, and enabledState
     * becomes submittingState, which disables the inputs when it holds true.
     */
    public ReportBody(ChatMessage chatMessage, ConsumerSink str, ConsumerSink enabledState, OnDone onDone, long buttonColor, CoroutineScope scope) {
        this.message = chatMessage;
        this.reasonState = str;
        this.submittingState = enabledState;
        this.onDone = onDone;
        this.buttonColor = buttonColor;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = (Integer) changedArg;
        // shouldRun is false only when the two lowest bits of changed equal 2, so changed 2 may
        // skip the body while 0, 1 and 3 run it.
        boolean shouldRun = (changed & 3) != 2;
        int skipFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        NodeApplier applier = composerImpl.applier;
        if (composerImpl.shouldExecute(skipFlag, shouldRun)) {
            EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
            Modifier fullWidth = Sizes.fillWidth(emptyModifier, 1.0F);
            // 24 serves as the panel's corner radius, as its padding and as the gap above the
            // button row; 16 and 4 below are the other gaps.
            float largeSpacing = 24;
            Modifier panelClip = Clipping.clip(fullWidth, CornerShapes.rounded(largeSpacing));
            long light = ColorUtils.LIGHT;
            ShapeSpec rectangle = LayerUtils.RECTANGLE;
            // Clip comes before background, so the light fill follows the rounded corners, and the
            // padding is applied after, inside the filled area.
            Modifier panelBackground = Spacing.padding(Basics.background(panelClip, light, rectangle), largeSpacing);
            HorizontalAlignment columnAlign = Alignments.CENTER_HORIZONTAL;
            // The Column stacks its children from the top and centres them horizontally.
            ColumnPolicy columnPolicy = ColumnLayouts.columnPolicy(Arrangements.VERTICAL_TOP, columnAlign, composer, 48);
            // The key hash, locals and materialized modifier are taken before startNode and
            // written to the node once it is created or reused.
            int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
            ContextScope locals = composerImpl.currentLocals();
            Modifier reportContent = Modifiers.materialize(panelBackground, composer);
            UiNode.Companion.getClass();
            NodeConstructor constructor = NodeSetters.CONSTRUCTOR;
            // Column node: create on first composition, reuse afterwards
            composerImpl.startNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setPolicy = NodeSetters.SET_MEASURE_POLICY;
            Composables.setNodeValue(columnPolicy, setPolicy, composer);
            NodeSetter setLocals = NodeSetters.SET_LOCALS;
            Composables.setNodeValue(locals, setLocals, composer);
            Integer hash = hashCode;
            NodeSetter setKeyHash = NodeSetters.SET_KEY_HASH;
            Composables.setNodeValue(hash, setKeyHash, composer);
            NodeUpdater applyKeyHash = NodeSetters.APPLY_KEY_HASH;
            Composables.applyNodeUpdate(composer, applyKeyHash);
            NodeSetter setModifier = NodeSetters.SET_MODIFIER;
            Composables.setNodeValue(reportContent, setModifier, composer);
            long titleSize = android.support.v4.media.session.b_2.M(20);
            TextWeight bold = TextWeight.BOLD;
            long dark = ColorUtils.DARK;
            Texts.text("Report AI Content", null, dark, titleSize, bold, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597830, 0, 262058);
            float mediumSpacing = 16;
            Spacing.spacer(Sizes.height(emptyModifier, mediumSpacing), composer);
            long labelSize = android.support.v4.media.session.b_2.M(14);
            TextWeight medium = TextWeight.MEDIUM;
            HorizontalAlignment start = Alignments.START;
            // Labels carry their own start-alignment modifier, so they sit at the start edge while
            // the title stays centred by the column.
            Texts.text("What AI said:", new HorizontalAlignModifier(start), dark, labelSize, medium, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597830, 0, 262056);
            float smallSpacing = 4;
            Spacing.spacer(Sizes.height(emptyModifier, smallSpacing), composer);
            Modifier quoteClip = Clipping.clip(Sizes.fillWidth(emptyModifier, 1.0F), CornerShapes.rounded(8));
            long accent = ColorUtils.ACCENT;
            Modifier quoteBox = Spacing.padding(Basics.background(quoteClip, ColorUtils.withAlpha(0.1F, accent), rectangle), 12);
            LayoutPolicy boxPolicy = BoxLayouts.boxPolicy(Alignments.TOP_START, false);
            // The quote Box is a second node opened inside the Column; its end(true) must come
            // before the next column children are emitted.
            int hashCode1 = Long.hashCode(composerImpl.compoundKeyHash);
            ContextScope locals1 = composerImpl.currentLocals();
            Modifier quoteContent = Modifiers.materialize(quoteBox, composer);
            composerImpl.startNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            Composables.setNodeValue(boxPolicy, setPolicy, composer);
            Composables.setNodeValue(locals1, setLocals, composer);
            Composables.setNodeValue(hashCode1, setKeyHash, composer);
            Composables.applyNodeUpdate(composer, applyKeyHash);
            Composables.setNodeValue(quoteContent, setModifier, composer);
            ChatMessage message = this.message;
            String quotedText = message.text;
            long quoteSize = android.support.v4.media.session.b_2.M(14);
            // message.text is shown without change in the MUTED colour.
            Texts.text(quotedText, null, ColorUtils.MUTED, quoteSize, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24960, 0, 262122);
            composerImpl.end(true);
            Spacing.spacer(Sizes.height(emptyModifier, mediumSpacing), composer);
            long issueSize = android.support.v4.media.session.b_2.M(14);
            Texts.text("What's the issue?", new HorizontalAlignModifier(start), dark, issueSize, medium, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597830, 0,
                    262056);
            Spacing.spacer(Sizes.height(emptyModifier, smallSpacing), composer);
            ConsumerSink reasonState = this.reasonState;
            String reason = (String) reasonState.getValue();
            Modifier fieldModifier = Sizes.height(Sizes.fillWidth(emptyModifier, 1.0F), 100);
            ConsumerSink submittingState = this.submittingState;
            // The field accepts input only while submittingState holds false.
            boolean fieldEnabled = !(Boolean) submittingState.getValue();
            Object onReasonChange = composerImpl.rememberedValue();
            EmptySentinel empty = ComposerKeys.EMPTY;
            // The change callback is remembered once with no key, so it keeps writing to the same
            // reasonState object for the life of this slot.
            if (onReasonChange == empty) {
                onReasonChange = new StateUpdater(reasonState, 9);
                composerImpl.updateRememberedValue(onReasonChange);
            }
            Callback reasonCallback = (Callback) onReasonChange;
            ComposableLambda hint = ScreensKt.reportHint;
            // reasonFlow is the same object as reasonState, referenced under another type for the
            // submit check and the ScopedAction.
            StateFlow2 reasonFlow = reasonState;
            TextFields.textField(reason, reasonCallback, fieldModifier, fieldEnabled, null, hint, null, null, null, 0, 0, null, null, composer, 12583344);
            Spacing.spacer(Sizes.height(emptyModifier, largeSpacing), composer);
            Modifier rowModifier = Sizes.fillWidth(emptyModifier, 1.0F);
            // The Row spreads its children horizontally and centres them vertically; both buttons
            // take a fill weight and a height of 52, with a 16-wide spacer between them.
            RowPolicy rowPolicy = RowLayouts.rowPolicy(Arrangements.HORIZONTAL_SPREAD, Alignments.CENTER_VERTICAL, composer, 54);
            int hashCode2 = Long.hashCode(composerImpl.compoundKeyHash);
            ContextScope locals2 = composerImpl.currentLocals();
            Modifier rowContent = Modifiers.materialize(rowModifier, composer);
            composerImpl.startNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            Composables.setNodeValue(rowPolicy, setPolicy, composer);
            Composables.setNodeValue(locals2, setLocals, composer);
            Composables.setNodeValue(hashCode2, setKeyHash, composer);
            Composables.applyNodeUpdate(composer, applyKeyHash);
            Composables.setNodeValue(rowContent, setModifier, composer);
            // Cancel is outlined with a 1-wide ACCENT border.
            StrokeSpec border = new StrokeSpec(1, new ColorValue(accent));
            Modifier weighted = RowWeights.fill();
            float buttonHeight = 52;
            Modifier cancelModifier = Sizes.height(weighted, buttonHeight);
            // Cancel is disabled as well, so onDone cannot be triggered from this button while
            // submittingState is true.
            boolean cancelEnabled = !(Boolean) submittingState.getValue();
            ComposableLambda cancelLabel = ScreensKt.cancelLabel;
            OnDone onDone = this.onDone;
            Buttons.outlinedButton(onDone, cancelModifier, cancelEnabled, null, null, border, null, cancelLabel, composer, 806879232, 440);
            Spacing.spacer(Sizes.width(mediumSpacing), composer);
            // Submit's colours are built from the stored buttonColor.
            ButtonColorSet colors = ButtonColorDefaults.colors(buttonColor, 0L, composer, 14);
            Modifier submitModifier = Sizes.height(RowWeights.fill(), buttonHeight);
            // Both conditions read state on this pass. For example, submittingState false with the
            // reason "ok" enables Submit, while submittingState true or a reason that
            // Strings.isBlank accepts disables it.
            boolean submitEnabled = !(Boolean) submittingState.getValue() && !Strings.isBlank((String) reasonFlow.getValue());
            CoroutineScope scope = this.scope;
            // The non-short-circuit | runs all three comparisons on every pass. If any input is
            // reported as changed, a fresh ScopedAction replaces the remembered one, so it never
            // captures an old scope, message or onDone.
            boolean inputsChanged = composerImpl.changedInstance(scope) | composerImpl.changedInstance(message) | composerImpl.changed(onDone);
            Object onSubmit = composerImpl.rememberedValue();
            if (inputsChanged || onSubmit == empty) {
                ScopedAction submitAction = new ScopedAction(scope, submittingState, message, onDone, reasonFlow, 1);
                composerImpl.updateRememberedValue(submitAction);
                onSubmit = submitAction;
            }
            // The button label is built from a LoginContentLambda that captures submittingState.
            Buttons.button((OnDone) onSubmit, submitModifier, submitEnabled, null, colors, null, null, null, LambdaFactory.create(-1843495507, new LoginContentLambda(submittingState, 1), composer), composer,
                    805306368, 488);
            // The first end closes the Row and the second closes the Column, matching the
            // startNode calls in reverse.
            composerImpl.end(true);
            composerImpl.end(true);
        } else {
            // When the body is skipped, the previously composed panel is left in place.
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
