/*
 * Draws a rotating two-part ring as a draw callback. One arc covers a state value scaled to
 * degrees, and the other covers the rest of the circle with a gap cut at each end. The three
 * ConsumerSink fields are read on every invocation, so the drawing follows their current values;
 * the other fields are fixed at construction. The canvas is rotated about the center by the offset
 * plus length state values before both arcs are drawn.
 */
package app.progress;

import anim.FloatState;
import anim.StrokeHolder;
import core.Unit;
import dispatch.ContentScope;
import drawing.DrawScope;
import drawing.DrawStyle;
import functions.Callback;
import helpers.Helpers;
import runtime.ConsumerSink;

public final class ArcDrawer implements Callback {
    public final ConsumerSink angleState;
    public final int steps;
    public final float startAngle;
    public final float offset;
    public final ConsumerSink lengthState;
    public final ConsumerSink offsetState;
    public final long color;
    public final DrawStyle stroke;
    public final long background;

    public ArcDrawer(FloatState floatState0, int v, float f, float f1, FloatState floatState1, FloatState floatState2, long color, DrawStyle stroke, long background) {
        this.angleState = floatState0;
        this.steps = v;
        this.startAngle = f;
        this.offset = f1;
        this.lengthState = floatState1;
        this.offsetState = floatState2;
        this.color = color;
        this.stroke = stroke;
        this.background = background;
    }

    @Override
    public final Object invoke(Object p1) {
        long color = this.color;
        DrawStyle stroke = this.stroke;
        long background = this.background;
        DrawScope drawScope0 = (DrawScope)p1;
        // Sweep of the arc drawn with the background field, for example a state value of 0.25
        // gives 90 degrees.
        float f = ((Number)this.angleState.getValue()).floatValue() * 360.0f;
        int steps = this.steps;
        // The offset is added only when steps is nonzero and the lower size half does not exceed
        // the upper. For example a start angle of 4 on a ring whose upper size half converts to 48
        // dp gives 4 / (48 * pi) * 360, about 9.55 degrees of gap.
        float f2 = this.startAngle;
        // the gap, converted from a length on the circumference to degrees
        float f3 = (steps != 0
                && !(Float.intBitsToFloat(((int)(drawScope0.size() & 0xFFFFFFFFL))) > Float.intBitsToFloat(((int)(drawScope0.size() >> 0x20))))
                ? f2 + this.offset : f2) / (float)(drawScope0.toDp(Float.intBitsToFloat(((int)(drawScope0.size() >> 0x20)))) * 3.141592653589793) * 360.0f;
        float f4 = ((Number)this.lengthState.getValue()).floatValue();
        float f5 = ((Number)this.offsetState.getValue()).floatValue() + f4;
        long v5 = drawScope0.center();
        ContentScope contentScope0 = drawScope0.drawContext();
        long v7 = contentScope0.size();
        contentScope0.canvas().save();
        // The finally block passes the saved size to Helpers.restoreDrawContext even when a draw
        // call throws.
        try {
            ((StrokeHolder)contentScope0.transform).rotate(f5, v5);
            // The gap is clamped to the sweep. With f = 90 and a 9.55 degree gap this arc starts
            // at 99.55 and sweeps 250.9, leaving 9.55 degrees free on each side; with f = 0 it
            // covers the whole circle.
            ArcPainter.drawArc(drawScope0, Math.min(f, f3) + f, 360.0f - f - Math.min(f, f3) * 2, color, stroke);
            ArcPainter.drawArc(drawScope0, 0.0f, f, background, stroke);
        }
        finally {
            Helpers.restoreDrawContext(contentScope0, v7);
        }

        return Unit.instance;
    }
}
