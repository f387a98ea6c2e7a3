/*
 * Exposes sizing constants read from token classes, and draws a small marker at the far end of the
 * area along the upper size half, centred along the lower half.
 */
package app.progress;

import drawing.DrawScope;
import tokens.IndicatorTokens;
import tokens.StopTokens;

public abstract class IndicatorDefaults {

    public static final float spacing = IndicatorTokens.spacing;
    public static final int style = 1;
    public static final int shapeKind = 1;
    public static final float width;
    public static final float gap;
    public static final float inset;

    static {
        width = StopTokens.width;
        gap = StopTokens.gap;
        inset = IndicatorTokens.inset;
    }

    public static final void drawIndicator(DrawScope drawScope, int i, long color, float width, float gap) {
        // kind 1 draws a circle, any other kind a square
        if(i == 1) {
            // The circle radius is half the width, with the centre gap plus radius in from the
            // edge. A 100 by 4 area with width 4 and gap 0 gives radius 2 at (98, 2).
            float f = width / 2.0f;
            float f1 = Float.intBitsToFloat(((int)(drawScope.size() >> 0x20))) - f - gap;
            float f2 = Float.intBitsToFloat(((int)(drawScope.size() & 0xFFFFFFFFL))) / 2.0f;
            long v2 = ((long)Float.floatToRawIntBits(f1)) << 0x20 | ((long)Float.floatToRawIntBits(f2)) & 0xFFFFFFFFL;
            DrawScope.drawCircle(drawScope, color, f, v2, 120);
            return;
        }

        // The square has side width and is placed by its corner, so the same area gives corner
        // (96, 0) and size 4 by 4. Both pairs are packed as two floats, the first in the upper 32
        // bits, the same layout used to read size().
        float v11 = Float.intBitsToFloat(((int)(drawScope.size() >> 0x20))) - width - gap;
        float v12 = (Float.intBitsToFloat(((int)(drawScope.size() & 0xFFFFFFFFL))) - width) / 2.0f;
        long v13 = ((long)Float.floatToRawIntBits(v11)) << 0x20 | ((long)Float.floatToRawIntBits(v12)) & 0xFFFFFFFFL;
        long v15 = ((long)Float.floatToRawIntBits(width)) << 0x20 | ((long)Float.floatToRawIntBits(width)) & 0xFFFFFFFFL;
        DrawScope.drawRect(drawScope, color, v13, v15, 120);
    }
}
