/*
 * Wraps a stored composable content lambda as a two-argument action that takes a composer and an
 * integer of changed flags, and the kind chooses how the content is rendered. Kinds 0 and 1 and
 * the default ignore the incoming flags and pass the content to a helper with a fixed value run
 * through updateChangedFlags. Kind 2 emits a box layout node inline: it checks whether the group
 * may be skipped, creates or reuses a node, writes the node's properties and then composes the
 * content inside it.
 */
package app.dispatch;

import basics.Unit;
import composables.ComposableLambda;
import foundation.BoxPolicies;
import foundation.FillModifiers;
import foundation.Padding;
import layout.MeasurePolicy;
import material.DefaultSizes;
import app.progress.PlaceholderDefaults;
import node.NodeFactory;
import node.NodeSetters;
import node.UiNode;
import runtime.Composer;
import runtime.ComposerImpl;
import runtime.ContextScope;
import runtime.LocalMap;
import theme.ThemeContent;
import ui.Alignment;
import ui.Modifier;
import ui.Modifiers;

public final class ContentWrapper implements functions.SuspendAction {
    // Selects which content wrapper invoke() renders
    public final int kind;
    public final ComposableLambda content;

    public ContentWrapper(ComposableLambda content) {
        // The one-argument constructor always selects kind 2, the inline box layout.
        this.kind = 2;
        this.content = content;
    }

    /**
     * The mask argument is accepted but not stored; only kind and content are kept.
     */
    public ContentWrapper(ComposableLambda content, int mask, int kind) {
        this.kind = kind;
        this.content = content;
    }

    @Override // functions.SuspendAction
    public final Object invoke(Object composer, Object num) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        ComposableLambda content = this.content;
        Composer composer2 = (Composer) composer;
        Integer num2 = (Integer) num;
        switch (kind) {
            case 0:
                num2.intValue();
                ItemComposables.provideSaveableState(content, composer2, ContextScope.updateChangedFlags(7));
                return unit;
            case 1:
                num2.intValue();
                ThemeContent.render(content, composer2, ContextScope.updateChangedFlags(49));
                return unit;
            case 2:
                // Only kind 2 reads the incoming changed flags; the other branches replace them
                // with fixed values.
                int changed = num2.intValue();
                float minimum = DefaultSizes.minimum;
                ComposerImpl composerImpl = (ComposerImpl) composer2;
                // Bit 0 of changed is passed as the first argument, and the second is false only
                // when the low two bits equal 2. For example, changed = 2 gives (0, false). When
                // shouldExecute returns false, the whole group is skipped with skipToGroupEnd.
                if (composerImpl.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    Modifier modifier = Padding.padding(FillModifiers.fill(), 0, 0.0f, 0, 0.0f, 10);
                    MeasurePolicy measurePolicy = BoxPolicies.measurePolicy(Alignment.topStart, false);
                    int keyHash = Long.hashCode(composerImpl.compositeKeyHash);
                    LocalMap locals = composerImpl.currentLocals();
                    Modifier materialized = Modifiers.materialize(modifier, composer2);
                    UiNode.Companion.getClass();
                    NodeFactory factory = NodeSetters.constructor;
                    // The order is required: start the reusable node, then create it when
                    // inserting into new composition or reuse the existing one, then set
                    // properties, compose the children and close the node with endNode.
                    composerImpl.startReusableNode();
                    if (composerImpl.inserting) {
                        composerImpl.createNode(factory);
                    } else {
                        composerImpl.useNode();
                    }
                    // The measure policy, locals, key hash and materialized modifier are written
                    // to the node before its children are composed.
                    ContextScope.setNodeValue(measurePolicy, NodeSetters.setMeasurePolicy, composer2);
                    ContextScope.setNodeValue(locals, NodeSetters.setLocals, composer2);
                    ContextScope.setNodeIntValue(keyHash, NodeSetters.setKeyHash, composer2);
                    ContextScope.applyNodeUpdate(composer2, NodeSetters.applyKeyHash);
                    ContextScope.setNodeValue(materialized, NodeSetters.setModifier, composer2);
                    // The content is composed with changed flags 0, inside the node that was just
                    // started.
                    content.invoke(composer2, Integer.valueOf(0));
                    composerImpl.endNode(true);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                return unit;
            default:
                num2.intValue();
                PlaceholderDefaults.drawPlaceholder(content, composer2, ContextScope.updateChangedFlags(7));
                return unit;
        }
    }
}
