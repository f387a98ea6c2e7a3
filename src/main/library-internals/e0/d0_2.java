/*
 * A single-argument callable over a p0.b1 manager. Kind 0 returns a new a0.b0_2(manager, 4), and
 * kind 1 calls manager.r() and returns Unit.a. Any other kind builds a rectangle around the
 * current selection and maps it into the coordinates passed in. The rectangle comes from two
 * handle positions and two line tops, each read through manager.d, which is looked up again each
 * time. A missing layout or missing coordinates leaves that value at zero.
 */
package e0;

import m9.Function1;

import y8.Unit;

public final class d0_2 implements Function1 {
    public final int a_3;
    public final p0.b1 b;

    public d0_2(p0.b1 manager, int kind) {
        this.a_3 = kind;
        this.b = manager;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.a_3;
        p0.b1 manager = this.b;
        switch (kind) {
            case 0:
                return new a0.b0_2(manager, 4);
            case 1:
                manager.r();
                return Unit.a;
            default:
                {
                    // Bounds of the current selection, converted into the coordinates of the given destination.
                    m2.x_2 destination = (m2.x_2) obj;
                    h1_2 layout = manager.d;
                    t1.c_2 rect = t1.c_2.e;
                    t1.c_2 bounds;
                    if (layout != null) {
                        // A layout whose p is set is treated like a null layout, so bounds stays
                        // t1.c_2.e but the mapping step below still runs.
                        if (layout.p) {
                            layout = null;
                        }
                        if (layout != null) {
                            e3.r_2 offsetMapping = manager.b;
                            // The selection packs one offset in the high 32 bits and the other in
                            // the low 32, so offsets 3 and 7 give (3L << 32) | 7. Each offset is
                            // mapped through manager.b.b.
                            long selection = manager.n().b;
                            int rangeMarker = z2.m0_2.c;
                            int startOffset = offsetMapping.b((int) (selection >> 32));
                            int endOffset = manager.b.b((int) (manager.n().b & 0xffffffffL));
                            h1_2 startLayout = manager.d;
                            // endPosition and endTop start at 0, so a missing layout or missing
                            // coordinates leaves that side at the origin.
                            long endPosition = 0L;
                            m2.x_2 startCoordinates;
                            long startPosition;
                            if (startLayout != null && (startCoordinates = startLayout.c()) != null) {
                                // Each handle point comes from l(true) or l(false) and is mapped
                                // through Z. The high half of the result is x and the low half is
                                // y.
                                startPosition = startCoordinates.Z(manager.l(true));
                            } else {
                                startPosition = 0L;
                            }
                            h1_2 endLayout = manager.d;
                            if (endLayout != null) {
                                m2.x_2 endCoordinates = endLayout.c();
                                if (endCoordinates != null) {
                                    endPosition = endCoordinates.Z(manager.l(false));
                                }
                            }
                            h1_2 startLineLayout = manager.d;
                            float endTop = 0.0F;
                            m2.x_2 startLineCoordinates;
                            float startTop;
                            if (startLineLayout != null && (startLineCoordinates = startLineLayout.c()) != null) {
                                m2_2 layoutResult = layout.d();
                                float lineTop = layoutResult != null ? layoutResult.a.c(startOffset).b : 0.0F;
                                int zeroBits = Float.floatToRawIntBits(0.0F);
                                // Packs x = 0 in the high bits and the line top in the low bits,
                                // maps the point, and keeps only the low 32 bits, which hold the
                                // mapped y.
                                startTop = Float.intBitsToFloat((int) (startLineCoordinates.Z(Float.floatToRawIntBits(lineTop)
                                        & 0xffffffffL | (long) zeroBits << 32) & 0xffffffffL));
                            } else {
                                startTop = 0.0F;
                            }
                            h1_2 endLineLayout = manager.d;
                            if (endLineLayout != null) {
                                m2.x_2 endLineCoordinates = endLineLayout.c();
                                if (endLineCoordinates != null) {
                                    m2_2 layoutResult = layout.d();
                                    float lineTop = layoutResult != null ? layoutResult.a.c(endOffset).b : 0.0F;
                                    // The same packing as above, written in the other operand
                                    // order, so the result is identical.
                                    endTop = Float.intBitsToFloat((int) (endLineCoordinates.Z((long) Float.floatToRawIntBits(0.0F) << 32
                                            | Float.floatToRawIntBits(lineTop) & 0xffffffffL) & 0xffffffffL));
                                }
                            }
                            int startXBits = (int) (startPosition >> 32);
                            float startX = Float.intBitsToFloat(startXBits);
                            int endXBits = (int) (endPosition >> 32);
                            // Left and right are the smaller and larger of the two handle x
                            // values, and top is the smaller of the two mapped line tops.
                            float left = Math.min(startX, Float.intBitsToFloat(endXBits));
                            float right = Math.max(Float.intBitsToFloat(startXBits), Float.intBitsToFloat(endXBits));
                            float top = Math.min(startTop, endTop);
                            float maxY = Math.max(Float.intBitsToFloat((int) (startPosition & 0xffffffffL)),
                                    Float.intBitsToFloat((int) (endPosition & 0xffffffffL)));
                            // Bottom adds layout.a.g.a() times 25 to the larger handle y. For
                            // example, a() = 1 with handle ys 40 and 60 gives 25 + 60 = 85.
                            float bottom = layout.a.g.a() * 25 + maxY;
                            bounds = new t1.c_2(left, top, right, bottom);
                        } else {
                            bounds = rect;
                        }
                    } else {
                        bounds = rect;
                    }
                    h1_2 currentLayout = manager.d;
                    // Returns null when d or its coordinates are missing. When they exist but m()
                    // is false on either side, t1.c_2.e is returned unchanged.
                    if (currentLayout != null) {
                        m2.x_2 layoutCoordinates = currentLayout.c();
                        if (layoutCoordinates != null) {
                            if (layoutCoordinates.m() && destination.m()) {
                                long topLeft = bounds.d();
                                // The top-left corner is mapped from the layout into the
                                // destination through H with m2.a0_2.h, and a.a_2.b pairs it with
                                // bounds.c().
                                rect = a.a_2.b(destination.H(m2.a0_2.h(layoutCoordinates), topLeft), bounds.c());
                            }
                            return rect;
                        }
                    }
                    return null;
                }
        }
    }
}
