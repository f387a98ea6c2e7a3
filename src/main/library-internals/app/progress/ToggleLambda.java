/*
 * Captures the arguments for ToggleContent.draw and replays them each time it is invoked as a
 * two-argument composable lambda.
 */
package app.progress;

import core.Unit;
import foundation.Shaper;
import functions.OnDone;
import functions.SuspendAction;
import graphics.ColorScheme;
import lambda.ComposableFn;
import modifier.Modifier;
import runtime.Composables;
import runtime.Composer;
import style.Shape;

public final class ToggleLambda implements SuspendAction {
    public final boolean enabled;
    public final OnDone onChange;
    public final Modifier modifier;
    public final long color;
    public final Shaper shape;
    public final Shape border;
    public final ColorScheme colors;
    public final long strokeColor;
    public final float strokeWidth;
    public final float elevation;
    public final ComposableFn content;

    /**
     * The shape field receives the Shaper argument and border receives the Shape argument; draw
     * gets them in that order.
     */
    public ToggleLambda(boolean enabled, OnDone onChange, Modifier modifier, long color, Shaper shaper, Shape shape, ColorScheme colorScheme, long strokeColor, float strokeWidth, float elevation, ComposableFn composableFn, int i) {
        this.enabled = enabled;
        this.onChange = onChange;
        this.modifier = modifier;
        this.color = color;
        this.shape = shaper;
        this.border = shape;
        this.colors = colorScheme;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.elevation = elevation;
        this.content = composableFn;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer)p1;
        ((Integer)p2).getClass();
        // The incoming flags are only null-checked by the cast and getClass above. Every call uses
        // flags computed from a fixed constant, so the draw never reuses the caller's change
        // information.
        int v = Composables.updateChangedFlags(0x181);
        ToggleContent.draw(this.enabled, this.onChange, this.modifier, this.color, this.shape, this.border, this.colors, this.strokeColor, this.strokeWidth, this.elevation, this.content, composer, v);
        return Unit.instance;
    }
}
