/*
 * Holds the arguments for BoxContent.drawBox and replays them as a composable lambda that takes a
 * composer and a changed-flags integer. The constructor without the trailing int sets kind 0,
 * which honours the incoming flags and skips the group when the composer reports nothing to redo.
 * The constructor with the trailing int sets kind 1, which always calls drawBox with flags from
 * Composables.updateChangedFlags. Both kinds pass the same nine stored values in the same order.
 */
package app.progress;

import anim.ProgressSpec;
import core.Unit;
import foundation.Shaper;
import functions.SuspendAction;
import graphics.ColorScheme;
import lambda.ComposableFn;
import modifier.Modifier;
import runtime.Composables;
import runtime.Composer;
import runtime.ComposerImpl;
import runtime.StateValue;

public final class BoxLambda implements SuspendAction {
    public final int kind;
    public final Modifier modifier;
    public final ProgressSpec state;
    public final StateValue colors;
    public final Shaper shape;
    public final ColorScheme border;
    public final long tint;
    public final float radius;
    public final float strokeWidth;
    public final ComposableFn content;

    public BoxLambda(Modifier modifier, ProgressSpec progressSpec, StateValue stateValue, Shaper shaper, ColorScheme colorScheme, long tint, float radius, float strokeWidth, ComposableFn composableFn) {
        this.kind = 0;

        this.modifier = modifier;
        this.state = progressSpec;
        this.colors = stateValue;
        this.shape = shaper;
        this.border = colorScheme;
        this.tint = tint;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.content = composableFn;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:{
                Composer composer = (Composer)p1;
                int changed = (Integer)p2;
                // The low two bits carry the force and change information. For changed = 2,
                // changedAny is false and force is 0; for changed = 3, force is 1 and changedAny
                // is true.
                boolean changedAny = (changed & 3) != 2;
                int force = changed & 1;
                ComposerImpl composerImpl = (ComposerImpl)composer;
                if(composerImpl.shouldExecute(force, changedAny)) {
                    BoxContent.drawBox(this.modifier, this.state, this.colors, this.shape, this.border, this.tint, this.radius, this.strokeWidth, this.content, composer, 384);
                }
                else {
                    composerImpl.skipToGroupEnd();
                }

                return Unit.instance;
            }
            default:{
                Composer composer = (Composer)p1;
                ((Integer)p2).getClass();
                // The caller's flag value is only null-checked by the cast and getClass above; the
                // flags passed on come from a fixed constant.
                int v = Composables.updateChangedFlags(0x181);
                BoxContent.drawBox(this.modifier, this.state, this.colors, this.shape, this.border, this.tint, this.radius, this.strokeWidth, this.content, composer, v);
                return Unit.instance;
            }
        }
    }

    public BoxLambda(Modifier modifier, ProgressSpec progressSpec, StateValue stateValue, Shaper shaper, ColorScheme colorScheme, long tint, float radius, float strokeWidth, ComposableFn content, int i1) {
        this.kind = 1;

        this.modifier = modifier;
        this.state = progressSpec;
        this.colors = stateValue;
        this.shape = shaper;
        this.border = colorScheme;
        this.tint = tint;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.content = content;
    }
}
