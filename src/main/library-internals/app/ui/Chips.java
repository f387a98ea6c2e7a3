/*
 * Lays out chip-style list entries in composition. chipList fills defaults for its modifier and
 * colors and hands a content lambda built from its callback to chipContainer. chipContainer emits
 * a column node with an optional shadow, container background, vertical padding and vertical
 * scrolling. chipItem emits one clickable row with an optional icon box and a weighted label. Each
 * function folds parameter comparisons into a changed mask, runs its body or skips the group, and
 * registers a recompose block with the same arguments.
 */
package app.ui;

import app.compose.lambda.ComposeLambda;
import checks.Preconditions;
import dispatch.ChipRecompose;
import font.TextWeight;
import foundation.Modifiers;
import functions.Callback;
import functions.OnDone;
import functions.ThreeArgFunction;
import colorspace.Color;
import colorspace.ColorUtils;
import graphics.ShadowDefaults;
import helpers.Helpers;
import lambda.ComposableFn;
import lambda.ComposableLambdas;
import layout.Arrangements;
import layout.Boxes;
import layout.ColumnPolicy;
import layout.ColumnScopes;
import layout.Columns;
import layout.HorizontalArrangement;
import layout.Insets;
import layout.IntrinsicMode;
import layout.RowPolicy;
import layout.Rows;
import layout.Sizes;
import layout.SpacedArrangement;
import layout.WeightModifier;
import measure.MeasurePolicy;
import modifier.Alignment;
import modifier.EmptyModifier;
import modifier.Modifier;
import modifier.ModifierMaterializer;
import modifier.VerticalAlignment;
import node.ComposeUiNode;
import node.NodeAction;
import node.NodeFactory;
import node.NodeSetter;
import node.NodeSetters;
import runtime.Composables;
import runtime.Composer;
import runtime.ComposerEmpty;
import runtime.ComposerImpl;
import runtime.LocalKey;
import runtime.LocalMap;
import runtime.RecomposeScope;
import shadow.ScrollListener;
import shapes.CornerShape;
import shapes.Shapes;
import style.StyleLocals;
import style.StyleMode;
import text.ChipTextField;
import text.ClickLambda;
import textstyle.TextStyleHolder;
import units.Floats;

public abstract class Chips {

    /**
     * chipList uses these when its second defaults bit is set. In constructor order they are the
     * container color, the content color twice, then the content color at 0.38 alpha twice.
     */
    public static final ChipColors defaultColors;

    static {
        StyleMode inherit = StyleMode.Inherit;
        LocalKey styleLocal = StyleLocals.local;
        StyleMode inherit1 = StyleMode.Inherit;
        StyleMode inherit2 = StyleMode.Inherit;
        long content;
        defaultColors = new ChipColors(Color.defaultContainer, content = Color.defaultContent, content, Color.withAlpha(0.38F, content), Color.withAlpha(0.38F, content));
    }

    public static final void chipContainer(ChipColors chipColors, Modifier modifier, ComposableFn composableFn, Composer composer, int i3) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-527864079);
        int i10;
        // There is one slot per parameter: chipColors 4 or 2, modifier 32 or 16, content 0x100 or
        // 0x80. A slot is filled only where the caller left it empty.
        if ((i3 & 6) == 0) {
            i10 = (composerImpl.changed(chipColors) ? 4 : 2) | i3;
        } else {
            i10 = i3;
        }

        if ((i3 & 48) == 0) {
            i10 |= (composerImpl.changed(modifier) ? 32 : 16);
        }

        if ((i3 & 384) == 0) {
            i10 |= (composerImpl.changedInstance(composableFn) ? 0x100 : 128);
        }

        // 146 is the three same bits, so changedAny is false only when all three slots read same
        // and the force bit is clear.
        if (composerImpl.shouldExecute(i10 & 1, (i10 & 147) != 146)) {
            float elevation = MatchGroups.elevation;
            CornerShape cornerShape = Shapes.rounded(MatchGroups.cornerRadius);
            float zero = 0;
            boolean clip;
            // clip is true exactly when elevation is positive, and it is passed into the shadow
            // modifier.
            if (Floats.compare(elevation, zero) > 0) {
                clip = true;
            } else {
                clip = false;
            }

            long shadowColor = ShadowDefaults.color;
            // the shadow is only added for a positive elevation
            Modifier background = Modifiers.background(Floats.compare(elevation, zero) <= 0 && !clip ? modifier : modifier.then(new ScrollListener(cornerShape, clip, shadowColor, shadowColor)), chipColors.containerColor, ColorUtils.rectangle);
            IntrinsicMode minMode = IntrinsicMode.Min;
            // The chain order is the caller's modifier, the optional shadow, background, min
            // intrinsic width, vertical padding, then scrolling with a remembered scroll state.
            // The background therefore sits outside the padding.
            Modifier scrolled = Modifiers.verticalScroll(Insets.padding(Insets.minIntrinsicWidth(background), 0.0f, MatchGroups.verticalPadding, 1), Modifiers.rememberScroll(composerImpl));
            int i11 = i10 << 3 & 0x1c00;
            ColumnPolicy columnPolicy = Columns.measurePolicy(Arrangements.top, Alignment.start, composerImpl, 0);
            int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap localMap = composerImpl.currentLocalMap();
            Modifier materialized = ModifierMaterializer.materialize(scrolled, composerImpl);
            ComposeUiNode.companion.getClass();
            NodeFactory factory = NodeSetters.constructor;
            // Node emission keeps a fixed order: start, create when inserting or reuse otherwise,
            // then measure policy, local map, key hash, apply and modifier, before the content
            // runs.
            composerImpl.startReusableNode();
            if (composerImpl.inserting) composerImpl.createNode(factory); else composerImpl.useNode();
            Composables.update(columnPolicy, NodeSetters.setMeasurePolicy, composerImpl);
            Composables.update(localMap, NodeSetters.setLocalMap, composerImpl);
            Composables.update(hashCode, NodeSetters.setCompositeKeyHash, composerImpl);
            Composables.apply(composerImpl, NodeSetters.applyOnNode);
            Composables.update(materialized, NodeSetters.setModifier, composerImpl);
            // Moves the content slot into the lambda's second slot, after the ColumnScopes
            // argument. For example content changed at 0x100 shifts to 0x800 and then 0x20, giving
            // 0x26 with scope slot 6.
            Integer contentChanged = i11 >> 6 & 0x70 | 6;
            composableFn.invoke(ColumnScopes.instance, composerImpl, contentChanged);
            // end(true) closes the node opened by startReusableNode.
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }

        RecomposeScope recomposeScope = composerImpl.endRestartGroup();
        if (recomposeScope != null) recomposeScope.block = new ChipRecompose(i3, 9, chipColors, modifier, composableFn);
    }

    /**
     * Bit 1 of i4 requests the default modifier and bit 2 the default colors. Defaulted slots are
     * marked with fixed bits instead of being compared.
     */
    public static final void chipList(Modifier modifier, ChipColors chipColors, Callback callback, Composer composer, int i3, int i4) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-625529233);
        int modifierDefault = i4 & 1;
        int i5;
        if (modifierDefault != 0) {
            i5 = i3 | 6;
        } else {
            i5 = (composerImpl.changed(modifier) ? 4 : 2) | i3;
        }

        int colorsDefault = i4 & 2;
        // The callback is always compared by instance, whatever the caller's flags say.
        int i7 = (colorsDefault != 0 ? i5 | 0x30 : i5 | (composerImpl.changed(chipColors) ? 32 : 16)) | (composerImpl.changedInstance(callback) ? 256 : 128);
        if (composerImpl.shouldExecute(i7 & 1, (i7 & 147) != 146)) {
            if (modifierDefault != 0) {
                modifier = EmptyModifier.instance;
            }

            if (colorsDefault != 0) {
                chipColors = Chips.defaultColors;
            }

            // chipContainer takes colors first and modifier second, so the modifier bits shift
            // left 3 into slot two, the colors bits shift right 3 into slot one, and 0x180 fills
            // the content slot. For example modifier changed 4 becomes 0x20.
            Chips.chipContainer(chipColors, modifier, ComposableLambdas.composableLambda(-250345048, new ComposeLambda(6, callback, chipColors), composerImpl), composerImpl, i7 << 3 & 0x70 | (i7 >> 3 & 14 | 0x180));
        } else {
            composerImpl.skipToGroupEnd();
        }

        Modifier finalModifier = modifier;
        ChipColors finalColors = chipColors;
        RecomposeScope recomposeScope = composerImpl.endRestartGroup();
        // The recompose block keeps the resolved modifier and colors together with the original
        // defaults bits.
        if (recomposeScope != null) recomposeScope.block = new ChipRecompose(finalModifier, finalColors, callback, i3, i4);
    }

    /**
     * Six parameters fill six slots, from 4 or 2 for the text up to 0x20000 or 0x10000 for onDone.
     */
    public static final void chipItem(String str, boolean enabled, ChipColors chipColors, Modifier modifier, ThreeArgFunction threeArgFunction, OnDone onDone, Composer composer, int i3) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-2001167027);
        int i4;
        if ((i3 & 6) == 0) {
            i4 = (composerImpl.changed(str) ? 4 : 2) | i3;
        } else {
            i4 = i3;
        }

        if ((i3 & 48) == 0) {
            i4 |= composerImpl.changedBoolean(enabled) ? 32 : 16;
        }

        if ((i3 & 384) == 0) {
            i4 |= composerImpl.changed(chipColors) ? 256 : 128;
        }

        if ((i3 & 3072) == 0) {
            i4 |= composerImpl.changed(modifier) ? 2048 : 1024;
        }

        if ((i3 & 24576) == 0) {
            i4 |= composerImpl.changedInstance(threeArgFunction) ? 16384 : 8192;
        }

        if ((196608 & i3) == 0) {
            i4 |= composerImpl.changedInstance(onDone) ? 131072 : 65536;
        }

        // 74898 is the same bits of all six slots.
        if (composerImpl.shouldExecute(i4 & 1, (74899 & i4) != 74898)) {
            VerticalAlignment verticalAlignment = MatchGroups.verticalAlignment;
            HorizontalArrangement startArrangement = Arrangements.start;
            float spacing = MatchGroups.itemSpacing;
            SpacedArrangement spacedArrangement = Arrangements.spacedBy(spacing);
            // The click handler is rebuilt when enabled or onDone reads changed, or when nothing
            // is remembered yet; otherwise the remembered instance keeps its identity across
            // recompositions.
            int invalid = ((i4 & 112) == 32 ? 1 : 0) | ((i4 & 458752) == 131072 ? 1 : 0);
            Object onClick = composerImpl.rememberedValue();
            if (invalid != 0 || onClick == ComposerEmpty.value) {
                onClick = new ClickLambda(1, onDone, enabled);
                composerImpl.updateRememberedValue(onClick);
            }

            // The caller's modifier comes first, followed by clickable with enabled and the label
            // text, then full width.
            Modifier modifier2 = Sizes.fillMaxWidth(Modifiers.clickable(modifier, enabled, str, (OnDone) onClick, 12), 1.0f);
            float minWidth = MatchGroups.minWidth;
            float maxWidth = MatchGroups.maxWidth;
            float height = MatchGroups.height;
            // height is passed for both the second and fourth bounds, beside minWidth and
            // maxWidth.
            Modifier modifier3 = Insets.padding(Sizes.sizeIn(modifier2, minWidth, height, maxWidth, height), spacing, 0.0f, 2);
            RowPolicy rowPolicy = Rows.measurePolicy(spacedArrangement, verticalAlignment, composerImpl, 54);
            int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap localMap = composerImpl.currentLocalMap();
            Modifier modifier4 = ModifierMaterializer.materialize(modifier3, composerImpl);
            ComposeUiNode.companion.getClass();
            NodeFactory factory = NodeSetters.constructor;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) composerImpl.createNode(factory); else composerImpl.useNode();
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            Composables.update(rowPolicy, setMeasurePolicy, composerImpl);
            NodeSetter setLocalMap = NodeSetters.setLocalMap;
            Composables.update(localMap, setLocalMap, composerImpl);
            Integer keyHash = hashCode;
            NodeSetter setCompositeKeyHash = NodeSetters.setCompositeKeyHash;
            Composables.update(keyHash, setCompositeKeyHash, composerImpl);
            NodeAction applyOnNode = NodeSetters.applyOnNode;
            Composables.apply(composerImpl, applyOnNode);
            NodeSetter setModifier = NodeSetters.setModifier;
            Composables.update(modifier4, setModifier, composerImpl);
            // The two branches use different group keys, so the composer can tell the icon and
            // no-icon layouts apart when the icon is added or removed.
            if (threeArgFunction == null) {
                composerImpl.startReplaceGroup(-1597947094);
                composerImpl.end(false);
            } else {
                composerImpl.startReplaceGroup(-1597947093);
                float iconPadding = MatchGroups.iconPadding;
                Modifier modifier7 = Sizes.boundsWithDefaults(EmptyModifier.instance, iconPadding, 0.0f, iconPadding, iconPadding, 2);
                MeasurePolicy measurePolicy1 = Boxes.measurePolicy(Alignment.topStart, false);
                int boxHashCode = Long.hashCode(composerImpl.compoundKeyHash);
                LocalMap boxLocalMap = composerImpl.currentLocalMap();
                Modifier modifier8 = ModifierMaterializer.materialize(modifier7, composerImpl);
                composerImpl.startReusableNode();
                if (composerImpl.inserting) composerImpl.createNode(factory); else composerImpl.useNode();
                Composables.update(measurePolicy1, setMeasurePolicy, composerImpl);
                Composables.update(boxLocalMap, setLocalMap, composerImpl);
                Helpers.setCompositeKey(boxHashCode, composerImpl, setCompositeKeyHash, composerImpl, applyOnNode);
                Composables.update(modifier8, setModifier, composerImpl);
                // The icon receives the enabled or disabled icon color, wrapped in a Color.
                long iconColor = enabled ? chipColors.iconColor : chipColors.disabledIconColor;
                threeArgFunction.invoke(new Color(iconColor), composerImpl, 0);
                // The first end closes the icon box node and the second closes the replace group.
                composerImpl.end(true);
                composerImpl.end(false);
            }

            // The label color likewise follows enabled.
            long v14 = enabled ? chipColors.labelColor : chipColors.disabledLabelColor;
            int textAlign = MatchGroups.labelTextAlign;
            long fontSize = MatchGroups.labelFontSize;
            TextWeight fontWeight = MatchGroups.labelFontWeight;
            long lineHeight = MatchGroups.labelLineHeight;
            long letterSpacing = MatchGroups.labelLetterSpacing;
            TextStyleHolder textStyle = new TextStyleHolder(v14, fontSize, fontWeight, letterSpacing, textAlign, lineHeight, 16613240);
            if (!(1.0f > 0.0)) {
                Preconditions.throwIllegalArgument("invalid weight; must be greater than zero");
            }

            // A weight of 1 with fill makes the label take the row's remaining width. Only the
            // text slot of i4 is forwarded.
            ChipTextField.render(str, new WeightModifier(1.0f, true), textStyle, 0, false, 1, 0, composerImpl, i4 & 14 | 0x180000, 0x3B8);
            // Closes the row node opened above.
            composerImpl.end(true);
        }
        else {
            composerImpl.skipToGroupEnd();
        }

        RecomposeScope recomposeScope = composerImpl.endRestartGroup();
        // Reruns chipItem with the same seven arguments on recomposition.
        if (recomposeScope != null) recomposeScope.block = new LabeledOptionUpdate(str, enabled, chipColors, modifier, threeArgFunction, onDone, i3);
    }
}
