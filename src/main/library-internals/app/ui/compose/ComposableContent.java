/*
 * Composable content lambda that emits one box layout node and runs a child block inside it, in
 * one of two set-ups fixed by the constructor. Mode 0 wraps a modifier with a position callback
 * and, after the child block, lets a ContentHost compose into the same node. Mode 1 draws behind a
 * node tagged "Container", using a reference to the owner's value, a palette-derived style and
 * insets. Both follow the same node emission sequence, and both skip the whole body when the
 * composer allows it.
 */
package app.ui.compose;

import actions.ValueAction;

import core.Unit;

import draw.DrawModifiers;

import functions.BiCallback;
import functions.Callback;
import functions.OnDone;

import internal.ComposableBlock;

import lambdas.DrawBlock;
import lambdas.ValueCallback;

import layout.LayoutModifiers;
import layout.LayoutPolicy;

import layouts.BoxLayout;
import layouts.Insets;

import material.Dimensions;
import material.Palette;

import node.NodeFactory;
import node.NodeSetters;
import node.UiNode;

import runtime.Composer;
import runtime.ComposerDefaults;
import runtime.ComposerImpl;
import runtime.ConsumerSink;
import runtime.ContextScope;
import runtime.EmptyMarker;
import runtime.LocalsMap;

import app.ui2.StateValueReference;
import support.StyleFactory;

import ui.Alignments;
import ui.EmptyModifier;
import ui.Modifier;
import ui.Modifiers;
import ui.Style;

public final class ComposableContent implements BiCallback {
    /**
     * Set to 0 by the modifier/ContentHost constructor and to 1 by the Palette/Insets one; primary
     * and secondary hold that constructor's objects and are cast back according to the mode.
     */
    public final int mode;
    public final Object primary;
    public final ConsumerSink owner;
    public final ComposableBlock content;
    public final Object secondary;

    public ComposableContent(Modifier modifier, ConsumerSink viewModel, ComposableBlock slotTableRepresentable, ContentHost host) {
        this.mode = 0;
        this.primary = modifier;
        this.owner = viewModel;
        this.content = slotTableRepresentable;
        this.secondary = host;
    }

    public ComposableContent(ConsumerSink owner, Palette state, Insets modifier, ComposableBlock content) {
        this.mode = 1;
        this.owner = owner;
        this.primary = state;
        this.secondary = modifier;
        this.content = content;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        ComposableBlock block = this.content;
        Object obj2 = this.secondary;
        Object obj = this.primary;
        switch (mode) {
            case 0: {
                Modifier modifier2 = (Modifier) obj;
                ContentHost contentHost = (ContentHost) obj2;
                Composer composer2 = (Composer) composer;
                int changedFlags = (Integer) changed;
                // With changed 2, shouldRun is false and forceFlag is 0, so shouldExecute decides
                // whether to skip; changed 3 gives shouldRun true and forceFlag 1.
                boolean shouldRun = (changedFlags & 3) != 2;
                int forceFlag = changedFlags & 1;
                ComposerImpl composerImpl = (ComposerImpl) composer2;
                if (composerImpl.shouldExecute(forceFlag, shouldRun)) {
                    Object remembered = composerImpl.rememberedValue();
                    ConsumerSink viewModel = this.owner;
                    EmptyMarker empty = ComposerDefaults.EMPTY;
                    // EMPTY marks an unfilled remembered slot, so the callback is built only when
                    // the slot is empty and the stored instance is reused afterwards.
                    if (remembered == empty) {
                        remembered = new ValueCallback(viewModel, 5);
                        composerImpl.updateRememberedValue(remembered);
                    }
                    Modifier positioned = LayoutModifiers.onPositioned(modifier2, (Callback) remembered);
                    LayoutPolicy policy = BoxLayout.measurePolicy(Alignments.TOP_START, true);
                    // Folds the 64-bit compound key hash into an int for the node's key-hash
                    // setter.
                    int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
                    LocalsMap currentLocals = composerImpl.currentLocals();
                    Modifier materialized = Modifiers.materialize(positioned, composer2);
                    UiNode.COMPANION.getClass();
                    NodeFactory factory = NodeSetters.factory;
                    // Starts a reusable node, creating it from the factory while inserting and
                    // otherwise reusing the existing one; the setters below then apply to that
                    // node.
                    composerImpl.startReusableNode();
                    if (composerImpl.inserting) {
                        composerImpl.createNode(factory);
                    } else {
                        composerImpl.useNode();
                    }
                    // Measure policy, locals, key hash, attach callback and modifier are applied
                    // in this order, before the children run inside the node.
                    ContextScope.set(policy, NodeSetters.setMeasurePolicy, composer2);
                    ContextScope.set(currentLocals, NodeSetters.setLocals, composer2);
                    ContextScope.set(hashCode, NodeSetters.setKeyHash, composer2);
                    ContextScope.apply(composer2, NodeSetters.onAttach);
                    ContextScope.set(materialized, NodeSetters.setModifier, composer2);
                    block.invoke(composer2, Integer.valueOf(0));
                    // A second remembered slot, read after the child block; its action is created
                    // once and reused, like the first one.
                    Object remembered2 = composerImpl.rememberedValue();
                    if (remembered2 == empty) {
                        remembered2 = new ValueAction(viewModel, 5);
                        composerImpl.updateRememberedValue(remembered2);
                    }
                    // The host composes into the same node after block and receives 6 as its
                    // changed flags, which ContentHost ORs into its dirty mask.
                    contentHost.composeContent((OnDone) remembered2, composer2, 6);
                    // Closes the node opened by startReusableNode.
                    composerImpl.end(true);
                } else {
                    // The composer allowed skipping, so the previously composed content of this
                    // group is kept.
                    composerImpl.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                Palette palette = (Palette) obj;
                Insets insets = (Insets) obj2;
                Composer composer2 = (Composer) composer;
                int changedFlags = (Integer) changed;
                boolean shouldRun = (changedFlags & 3) != 2;
                int forceFlag = changedFlags & 1;
                ComposerImpl composerImpl = (ComposerImpl) composer2;
                if (composerImpl.shouldExecute(forceFlag, shouldRun)) {
                    Modifier tagged = LayoutModifiers.layoutId(EmptyModifier.INSTANCE, "Container");
                    // Hands the draw block a reference to the owner's value property instead of
                    // the value itself.
                    StateValueReference owningReference = new StateValueReference(this.owner, ConsumerSink.class, "value", "getValue()Ljava/lang/Object;", 0);
                    Style style = StyleFactory.from(palette);
                    float defaultSize = Dimensions.DEFAULT_SIZE;
                    // The draw block combines the value reference, the insets and the palette
                    // style.
                    Modifier drawn = DrawModifiers.drawBehind(tagged, new DrawBlock(owningReference, insets, style, 14));
                    LayoutPolicy policy = BoxLayout.measurePolicy(Alignments.TOP_START, true);
                    int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
                    LocalsMap currentLocals = composerImpl.currentLocals();
                    Modifier materialized = Modifiers.materialize(drawn, composer2);
                    UiNode.COMPANION.getClass();
                    NodeFactory factory = NodeSetters.factory;
                    composerImpl.startReusableNode();
                    if (composerImpl.inserting) {
                        composerImpl.createNode(factory);
                    } else {
                        composerImpl.useNode();
                    }
                    ContextScope.set(policy, NodeSetters.setMeasurePolicy, composer2);
                    ContextScope.set(currentLocals, NodeSetters.setLocals, composer2);
                    ContextScope.set(hashCode, NodeSetters.setKeyHash, composer2);
                    ContextScope.apply(composer2, NodeSetters.onAttach);
                    ContextScope.set(materialized, NodeSetters.setModifier, composer2);
                    block.invoke(composer2, Integer.valueOf(0));
                    // Mode 1 has no host step: the node ends right after the child block.
                    composerImpl.end(true);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
