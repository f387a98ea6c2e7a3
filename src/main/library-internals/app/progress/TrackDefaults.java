/*
 * Provides a track context to a composable subtree. drawTrack compares its five parameters with
 * their previous values and builds a TrackHolder, an indication config and a remembered
 * ColorHolder. It provides all three through composition locals around a ContentLambda that places
 * the indicator. drawTrackWithDefaults fills the composition context and shape from the
 * TrackHolder currently provided under track, then delegates to drawTrack. Both register a
 * recompose block that calls them again with the same arguments.
 */
package app.progress;

import anim.TrackUpdate;
import factories.ColorHolder;
import factories.ColorLocals;
import factories.Factory;
import foundation.IndicationLocals;
import colorspace.Color;
import lambda.ComposableFn;
import lambda.ComposableLambdas;
import lambda.TrackDefaultsUpdate;
import lazy.Lazies;
import runtime.Composables;
import runtime.Composer;
import runtime.ComposerEmpty;
import runtime.ComposerImpl;
import runtime.CompositionLocalKey;
import runtime.ProvidedValue;
import runtime.RecomposeScope;

public abstract class TrackDefaults {

    /**
     * drawTrack provides its TrackHolder under this local, and drawTrackWithDefaults reads the
     * context and shape from it.
     */
    public static final CompositionLocalKey track;

    static {
        Lazies.create(new Factory(8));
        Factory factory = new Factory(9);
        track = new CompositionLocalKey(factory);
    }

    public static final void drawTrack(TrackColors trackColors, TrackShape trackShape, CompositionContext compositionContext, ProgressState progressState, ComposableFn composableFn, Composer composer, int i) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(904511636);
        int i1;
        // Each parameter owns a three-bit slot in the flags. When the caller leaves a slot at
        // zero, the value is compared here and marked 4 (changed) or 2 (same); each later slot is
        // shifted left by 3.
        if ((i & 6) == 0) {
            i1 = (composerImpl.changed(trackColors) ? 4 : 2) | i;
        }
        else {
            i1 = i;
        }

        if ((i & 48) == 0) {
            i1 |= (composerImpl.changed(trackShape) ? 0x20 : 16);
        }

        if ((i & 384) == 0) {
            i1 |= (composerImpl.changed(compositionContext) ? 0x100 : 0x80);
        }

        if ((i & 3072) == 0) {
            i1 |= (composerImpl.changed(progressState) ? 2048 : 1024);
        }

        if ((i & 24576) == 0) {
            i1 |= (composerImpl.changedInstance(composableFn) ? 16384 : 8192);
        }

        // 9362 is the sum of the same bits of all five slots, so changedAny is false only when
        // every parameter reads unchanged and the force bit 1 is clear.
        if (composerImpl.shouldExecute(i1 & 1, (i1 & 9363) != 9362)) {
            composerImpl.startDefaults();
            // On the valid-defaults skip, endDefaults still runs, so the defaults group is closed
            // either way.
            if ((i & 1) != 0 && !composerImpl.defaultsInvalid()) {
                composerImpl.skipToGroupEnd();
            }

            composerImpl.endDefaults();
            TrackHolder trackHolder = new TrackHolder(trackColors, progressState, compositionContext, trackShape);
            TrackConfig trackConfig = TrackConfigs.create(7);
            long color = trackColors.color;
            // The ColorHolder is rebuilt only when the color changes or nothing is remembered yet.
            // It pairs the color with the same color at 0.4 alpha.
            boolean colorChanged = composerImpl.changedLong(color);
            Object remembered = composerImpl.rememberedValue();
            if (colorChanged || remembered == ComposerEmpty.value) {
                remembered = new ColorHolder(color, Color.withAlpha(0.4F, color));
                composerImpl.updateRememberedValue(remembered);
            }

            ProvidedValue[] values = new ProvidedValue[3];
            ColorHolder colorHolder = (ColorHolder) remembered;
            values[0] = TrackDefaults.track.provides(trackHolder);
            values[1] = IndicationLocals.local.provides(trackConfig);
            values[2] = ColorLocals.local.provides(colorHolder);
            // The content runs inside these provided values, so a read of track beneath it gets
            // this TrackHolder.
            Composables.provide(values, ComposableLambdas.composableLambda(-1750539308, new ContentLambda(progressState, composableFn, 0), composerImpl), composerImpl, 0x38);
        }
        else {
            composerImpl.skipToGroupEnd();
        }

        RecomposeScope recomposeScope = composerImpl.endRestartGroup();
        if(recomposeScope != null) recomposeScope.block = new TrackUpdate(trackColors, trackShape, compositionContext, progressState, composableFn, i, 1);
    }

    public static final void drawTrackWithDefaults(TrackColors trackColors, CompositionContext compositionContext, ProgressState progressState, ComposableFn composableFn, Composer composer, int i) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-449719819);
        int i1;
        if ((i & 6) == 0) {
            i1 = (composerImpl.changed(trackColors) ? 4 : 2) | i;
        }
        else {
            i1 = i;
        }

        if ((i & 48) == 0) {
            // The context slot is marked unchanged without a comparison, because the context
            // handed to drawTrack is read from the local.
            i1 |= 0x10;
        }

        if ((i & 384) == 0) {
            i1 |= (composerImpl.changed(progressState) ? 0x100 : 0x80);
        }

        if ((i & 3072) == 0) {
            i1 |= (composerImpl.changedInstance(composableFn) ? 0x800 : 0x400);
        }

        CompositionContext resolvedContext;
        if (composerImpl.shouldExecute(i1 & 1, (i1 & 1171) != 1170)) {
            composerImpl.startDefaults();
            CompositionLocalKey local = TrackDefaults.track;
            if ((i & 1) != 0 && !composerImpl.defaultsInvalid()) {
                composerImpl.skipToGroupEnd();
            }
            else {
                // Unless the valid-defaults skip applies, the passed context is replaced by the
                // one in the provided TrackHolder.
                compositionContext = ((TrackHolder) composerImpl.consume(local)).context;
            }

            // Clearing the 0x70 bits empties the context slot.
            int i2 = i1 & ~0x70;
            resolvedContext = compositionContext;
            composerImpl.endDefaults();
            TrackShape trackShape = ((TrackHolder) composerImpl.consume(local)).shape;
            // Shifting by 3 moves the progressState and content slots into drawTrack's fourth and
            // fifth slots; for example progressState changed at 0x100 becomes 0x800. trackColors
            // keeps its 14 bits, and the zeroed shape and context slots make drawTrack compare
            // those itself.
            int i3 = i2 << 3;
            TrackDefaults.drawTrack(trackColors, trackShape, resolvedContext, progressState, composableFn, composerImpl, i2 & 14 | i3 & 0x1C00 | i3 & 0xE000);
        }
        else {
            composerImpl.skipToGroupEnd();
            resolvedContext = compositionContext;
        }

        RecomposeScope recomposeScope = composerImpl.endRestartGroup();
        if(recomposeScope != null) {
            // The recompose block receives the resolved context rather than the original argument.
            recomposeScope.block = new TrackDefaultsUpdate(trackColors, resolvedContext, progressState, composableFn, i);
        }
    }
}
