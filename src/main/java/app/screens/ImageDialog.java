/*
 * Renders a full-screen image viewer with transform gestures, or re-enters that viewer through a
 * wrapper call. With kind 0, invoke remembers a scale state starting at 1.0, an offset state
 * starting at zero, a transform callback built over both, and a gesture handler built from that
 * callback. The image's graphics layer reads the scale for both axes and splits the offset into x
 * and y on each pass. The image is loaded from imageUrl through an async painter and scaled to
 * fit. A dark full-size Box holds the image and a circular close button whose click runs
 * onDismiss. With kind 1, invoke only calls ChatComponentsKt.FullScreenImage with the same URL and
 * callback.
 */
package app.screens;

import android.content.Context;

import coil3.compose.SingletonAsyncImagePainterKt;
import coil3.request.ImageRequest;

import icons.ResultKt;

import layout.ContentScales;
import layout.LayoutPolicy;

import node.NodeApplier;
import node.NodeConstructor;
import node.NodeSetter;
import node.NodeSetters;
import node.NodeUpdater;
import node.UiNode;

import platform.PlatformLocals;

import gestures.GestureHandler;
import gestures.Transforms;

import colorspace.ColorUtils;
import colorspace.LayerUtils;
import colorspace.ShapeSpec;

import functions.BiCallback;
import functions.OnDone;
import functions.QuadCallback;
import functions.TriCallback;

import ui.Alignments;
import ui.BoxAlignment;
import ui.EmptyModifier;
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

import layouts.BoxContent;
import layouts.BoxLayouts;
import layouts.FillModifier;
import layouts.Sizes;
import layouts.Spacing;

import app.compose.lambda.ComposeLambda;

import handlers.StateLambda;

import actions.ActionWrapper;

import insets.InsetsSpec;

import vector.VectorIcon;

import geometry.PackedOffset;

import material.IconViews;

import basic.Basics;

import draw.Clipping;

import shape.CornerShapes;

import core.Unit;

public final class ImageDialog implements BiCallback {
    /**
     * Chosen by which constructor is used: 0 draws the viewer directly, 1 delegates to
     * FullScreenImage.
     */
    public final int kind;
    public final String imageUrl;
    public final OnDone onDismiss;

    public ImageDialog(String imageUrl, OnDone onDismiss) {
        this.kind = 0;
        this.imageUrl = imageUrl;
        this.onDismiss = onDismiss;
    }

    /**
     * The extra int only selects this constructor and is not stored.
     */
    public ImageDialog(String imageUrl, OnDone onDismiss, int unused) {
        this.kind = 1;
        this.imageUrl = imageUrl;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = (Integer) changedArg;
                    // False only when the two lowest bits equal 2: changed 2 gives false, while 0,
                    // 1 and 3 give true. Together with the lowest bit, this decides whether the
                    // body runs or the group is skipped.
                    boolean shouldRun = (changed & 3) != 2;
                    int skipFlag = changed & 1;
                    ComposerImpl composerImpl = (ComposerImpl) composer;
                    NodeApplier applier = composerImpl.applier;
                    if (composerImpl.shouldExecute(skipFlag, shouldRun)) {
                        // Remembered slots are read back in the order they were written, so these
                        // lookups and the click lookup below must keep their order. On the first
                        // pass each one returns the EMPTY sentinel, and the value is created and
                        // stored.
                        Object scaleValue = composerImpl.rememberedValue();
                        EmptySentinel empty = ComposerKeys.EMPTY;
                        if (scaleValue == empty) {
                            scaleValue = Composables.mutableStateOf(1.0F);
                            composerImpl.updateRememberedValue(scaleValue);
                        }
                        StateFlow2 scaleState = (ConsumerSink) scaleValue;
                        Object offsetValue = composerImpl.rememberedValue();
                        if (offsetValue == empty) {
                            offsetValue = Composables.mutableStateOf(new PackedOffset(0L));
                            composerImpl.updateRememberedValue(offsetValue);
                        }
                        StateFlow2 offsetState = (ConsumerSink) offsetValue;
                        // The transform callback and the updater below are created once and never
                        // rebuilt, because they depend only on the two remembered states, which
                        // are themselves created once here.
                        Object transformValue = composerImpl.rememberedValue();
                        if (transformValue == empty) {
                            transformValue = new ComposeLambda(8, scaleState, offsetState);
                            composerImpl.updateRememberedValue(transformValue);
                        }
                        TriCallback onTransform = (TriCallback) transformValue;
                        Object updaterValue = composerImpl.rememberedValue();
                        if (updaterValue == empty) {
                            updaterValue = new StateLambda(onTransform, 1);
                            composerImpl.updateRememberedValue(updaterValue);
                        }
                        // The state returned here, not the updater itself, is what the gesture
                        // handler's StateLambda captures.
                        ConsumerSink updatedState = Composables.rememberState((QuadCallback) updaterValue, composer);
                        Object gestureValue = composerImpl.rememberedValue();
                        if (gestureValue == empty) {
                            StateLambda stateLambda = new StateLambda(updatedState, 2);
                            GestureHandler handler = new GestureHandler(stateLambda);
                            composerImpl.updateRememberedValue(handler);
                            gestureValue = handler;
                        }
                        GestureHandler gestureHandler = (GestureHandler) gestureValue;
                        FillModifier fillMaxSize = Sizes.FILL_MAX_SIZE;
                        long dark = ColorUtils.DARK;
                        ShapeSpec rectangle = LayerUtils.RECTANGLE;
                        Modifier background = Basics.background(fillMaxSize, dark, rectangle);
                        LayoutPolicy boxPolicy = BoxLayouts.boxPolicy(Alignments.TOP_START, false);
                        // The compound key hash, current locals and materialized modifier are
                        // gathered before startNode and written to the node right after it is
                        // created or reused.
                        int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
                        ContextScope locals = composerImpl.currentLocals();
                        Modifier materialized = Modifiers.materialize(background, composer);
                        UiNode.Companion.getClass();
                        NodeConstructor constructor = NodeSetters.CONSTRUCTOR;
                        // Box node: create on first composition, reuse afterwards
                        composerImpl.startNode();
                        if (composerImpl.inserting) {
                            composerImpl.createNode(constructor);
                        } else {
                            composerImpl.useNode();
                        }
                        NodeSetter setPolicy = NodeSetters.SET_MEASURE_POLICY;
                        // The setters run in a fixed sequence: measure policy, locals, key hash,
                        // the key-hash update, then the modifier.
                        Composables.setNodeValue(boxPolicy, setPolicy, composer);
                        NodeSetter setLocals = NodeSetters.SET_LOCALS;
                        Composables.setNodeValue(locals, setLocals, composer);
                        Integer hash = hashCode;
                        NodeSetter setKeyHash = NodeSetters.SET_KEY_HASH;
                        Composables.setNodeValue(hash, setKeyHash, composer);
                        NodeUpdater applyKeyHash = NodeSetters.APPLY_KEY_HASH;
                        Composables.applyNodeUpdate(composer, applyKeyHash);
                        NodeSetter setModifier = NodeSetters.SET_MODIFIER;
                        Composables.setNodeValue(materialized, setModifier, composer);
                        // The offset is packed as two floats: x in the high 32 bits, y in the low 32 bits
                        Basics.image(SingletonAsyncImagePainterKt.rememberAsyncImagePainter_19ie5dc(new ImageRequest.Builder((Context) composerImpl.consume(PlatformLocals.LOCAL_CONTEXT))
                                .data(this.imageUrl).build(), null, null, null, 0, composer, 0, 30), "Full Screen Image",
                                Transforms.transformable(LayerUtils.graphicsLayer(fillMaxSize, ((Number) scaleState.getValue()).floatValue(),
                                ((Number) scaleState.getValue()).floatValue(), 0.0F,
                                Float.intBitsToFloat((int) (((PackedOffset) offsetState.getValue()).packed >> 32)),
                                Float.intBitsToFloat((int) (((PackedOffset) offsetState.getValue()).packed & 0xffffffffL)), 0.0F, null,
                                false, 524260), gestureHandler), null, ContentScales.FIT, 0.0F, composer, 24624, 104);
                        // The close button starts from an empty modifier, so it does not inherit
                        // the image's size, and sits inside the safe-area insets with 16 of
                        // padding.
                        InsetsSpec safeInsets = Spacing.SAFE_INSETS;
                        EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
                        Modifier padded = Spacing.padding(Spacing.insetsPadding(emptyModifier, safeInsets), 16);
                        BoxAlignment topEnd = Alignments.TOP_END;
                        // The button is sized 44 and clipped to a circle before its background is
                        // set, so the 60%-alpha dark fill is drawn inside the circle.
                        Modifier closeBackground = Basics.background(Clipping.clip(Sizes.size(BoxContent.INSTANCE.align(padded, topEnd), 44), CornerShapes.CIRCLE), ColorUtils.withAlpha(0.6F, dark),
                                rectangle);
                        OnDone onDismiss = this.onDismiss;
                        // The click wrapper is rebuilt whenever onDismiss is reported as changed,
                        // so a new dismiss callback is not hidden behind an older remembered
                        // wrapper.
                        boolean dismissChanged = composerImpl.changed(onDismiss);
                        Object clickValue = composerImpl.rememberedValue();
                        if (dismissChanged || clickValue == empty) {
                            clickValue = new ActionWrapper(onDismiss, 2);
                            composerImpl.updateRememberedValue(clickValue);
                        }
                        Modifier clickable = Basics.clickable(closeBackground, false, null, (OnDone) clickValue, 15);
                        LayoutPolicy centerPolicy = BoxLayouts.boxPolicy(Alignments.CENTER, false);
                        int hashCode1 = Long.hashCode(composerImpl.compoundKeyHash);
                        ContextScope locals1 = composerImpl.currentLocals();
                        Modifier closeContent = Modifiers.materialize(clickable, composer);
                        // A second Box, nested in the first, centres the close icon inside the
                        // circular button and reuses the same setters as the outer Box.
                        composerImpl.startNode();
                        if (composerImpl.inserting) {
                            composerImpl.createNode(constructor);
                        } else {
                            composerImpl.useNode();
                        }
                        Composables.setNodeValue(centerPolicy, setPolicy, composer);
                        Composables.setNodeValue(locals1, setLocals, composer);
                        Composables.setNodeValue(hashCode1, setKeyHash, composer);
                        Composables.applyNodeUpdate(composer, applyKeyHash);
                        Composables.setNodeValue(closeContent, setModifier, composer);
                        VectorIcon closeIcon = ResultKt.closeIcon();
                        long light = ColorUtils.LIGHT;
                        // The icon is 24 in size and tinted LIGHT against the dark button.
                        IconViews.icon(closeIcon, "Close", Sizes.size(emptyModifier, 24), light, composer, 3504, 0);
                        // The first end closes the close-button Box and the second closes the
                        // outer Box; dropping either would leave the node tree unbalanced.
                        composerImpl.end(true);
                        composerImpl.end(true);
                    } else {
                        // When the body is skipped, the previously composed group is kept as is.
                        composerImpl.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    // On the kind 1 path the incoming flags are ignored, and FullScreenImage gets
                    // flags derived from the constant 49.
                    Composer composer = (Composer) composerArg;
                    ((Integer) changedArg).getClass();
                    int flags = Composables.updateChangedFlags(49);
                    ChatComponentsKt.FullScreenImage(this.imageUrl, onDismiss, composer, flags);
                    return Unit.INSTANCE;
                }
        }
    }
}
