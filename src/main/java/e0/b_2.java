/*
 * One Function2 type serves three callables, chosen by the tag in a that each constructor sets.
 * Tag 0 calls e_2.a again with a stored handle, modifier and long. Tag 1 wraps the padding and
 * content in a nested content lambda and passes it, with the colour in b, to u0.h_2.a. Tag 2
 * builds a column that holds an image from R.drawable.popup_1 above a row of two buttons. The
 * fields c and d hold objects of different types for each tag, and invoke casts them back by a, so
 * a and those types must stay in step; every branch returns Unit.a.
 */
package e0;

import com.lorvevia.offlineaigirlfriend.R;

import m9.Function0;
import m9.Function1;
import m9.Function2;

import y8.Unit;

public final class b_2 implements Function2 {
    /**
     * Set only by the constructors to 0, 1 or 2; a value other than 0 or 1 takes the two-button
     * branch.
     */
    public final int a;
    /**
     * The long from each constructor: the colour for tags 1 and 2, and the value passed to e_2.a
     * for tag 0.
     */
    public final long b;
    /**
     * Together with d, holds the handle and modifier for tag 0, the padding and content for tag 1,
     * or the first and second click callbacks for tag 2.
     */
    public final Object c;
    public final Object d;

    /**
     * Builds the tag-1 callable, which wraps content and padding under the given colour.
     */
    public b_2(long color, x.v0_2 padding, h1.g_2 content) {
        this.a = 1;
        this.b = color;
        this.c = padding;
        this.d = content;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.a) {
            case 0:
                {
                    p0.o_2 handle = (p0.o_2) this.c;
                    n1.r_2 modifier = (n1.r_2) this.d;
                    w0.k_2 composer = (w0.k_2) obj;
                    // Tag 0 ignores obj2 and always passes w0.q_2.t(1).
                    int changed = w0.q_2.t(1);
                    e_2.a(handle, modifier, this.b, composer, changed);
                    return Unit.a;
                }
            case 1:
                {
                    x.v0_2 padding = (x.v0_2) this.c;
                    h1.g_2 content = (h1.g_2) this.d;
                    w0.k_2 composer = (w0.k_2) obj;
                    int changedFlags = (Integer) obj2;
                    // shouldRun is false only when the two low bits of obj2 are binary 10. For
                    // example, 2 or 6 give false, and 0, 1 or 3 give true. Bit 0 goes to O on its
                    // own.
                    boolean shouldRun = (changedFlags & 3) != 2;
                    int forceBit = changedFlags & 1;
                    w0.i0_2 composerImpl = (w0.i0_2) composer;
                    // O decides from the two values whether to build the content; when it returns
                    // false, R is called and nothing is built.
                    if (composerImpl.O(forceBit, shouldRun)) {
                        // The text style is the m of the b of the value j returns for t0.b0_2.a.
                        z2.n0_2 textStyle = ((t0.z_2) composerImpl.j(t0.b0_2.a)).b.m;
                        // The padding and content are carried by an a0.z_2 with tag 10, which
                        // h1.m_2.d registers under the fixed key 417635459.
                        h1.g_2 innerContent = h1.m_2.d(417635459, new a0.z_2(10, padding, content), composer);
                        u0.h_2.a(this.b, textStyle, innerContent, composer, 384);
                    } else {
                        composerImpl.R();
                    }
                    return Unit.a;
                }
            default:
                {
                    Function0 onFirstClick = (Function0) this.c;
                    Function0 onSecondClick = (Function0) this.d;
                    w0.k_2 composer = (w0.k_2) obj;
                    int changedFlags = (Integer) obj2;
                    boolean shouldRun = (changedFlags & 3) != 2;
                    int forceBit = changedFlags & 1;
                    w0.i0_2 composerImpl = (w0.i0_2) composer;
                    o2.f2_2 node = composerImpl.a_3;
                    if (composerImpl.O(forceBit, shouldRun)) {
                        n1.o_2 modifier = n1.o_2.a;
                        n1.r_2 columnModifier = x.d1_2.c(modifier, 1.0F);
                        n1.g_2 alignment = n1.b_2.v;
                        x.x_2 columnPolicy = x.v_2.a(x.h_2.c, alignment, composer, 48);
                        // keyHash is taken from T before Z is called, and the row below takes its
                        // own value at its own point.
                        int keyHash = Long.hashCode(composerImpl.T);
                        w0.n1_2 locals = composerImpl.l();
                        n1.r_2 columnMaterialized = n1.a_2.c(columnModifier, composer);
                        o2.y_2 factory = o2.f_2.b;
                        // Z is called, then k(factory) when S is true or j0 otherwise, and then
                        // policy, locals, key hash and materialized modifier go in this order
                        // through the o2.f_2 setters. The row repeats the same sequence with its
                        // own values.
                        composerImpl.Z();
                        if (composerImpl.S) {
                            composerImpl.k(factory);
                        } else {
                            composerImpl.j0();
                        }
                        o2.e_2 policySetter = o2.f_2.e;
                        w0.q_2.s(columnPolicy, policySetter, composer);
                        o2.e_2 localsSetter = o2.f_2.d;
                        w0.q_2.s(locals, localsSetter, composer);
                        Integer keyHashValue = keyHash;
                        o2.e_2 keyHashSetter = o2.f_2.f;
                        w0.q_2.s(keyHashValue, keyHashSetter, composer);
                        o2.d_2 keyHashUpdate = o2.f_2.g;
                        w0.q_2.o(composer, keyHashUpdate);
                        o2.e_2 modifierSetter = o2.f_2.c;
                        w0.q_2.s(columnMaterialized, modifierSetter, composer);
                        z1.c_2 painter = o9.a_2.C(composer, R.drawable.popup_1);
                        n1.r_2 imageModifier = x.b_2.g(x.d1_2.c(modifier, 1.0F), 1.7777778F);
                        // 24 is used both as the corner value for c0.g_2.a, which clips the image,
                        // and as the value x.d1_2.d gives to x.b_2.f after the image.
                        float spacing = 24;
                        n1.r_2 clippedImageModifier = r1.g_2.b(imageModifier, c0.g_2.a(spacing));
                        int imageFlags = z1.c_2.$stable | 0x6030;
                        r.n_2.b(painter, "Promo Image", clippedImageModifier, null, m2.h_2.a, 0.0F, composer, imageFlags, 104);
                        x.b_2.f(x.d1_2.d(modifier, spacing), composer);
                        n1.r_2 rowModifier = x.d1_2.c(modifier, 1.0F);
                        x.a1_2 rowPolicy = x.z0_2.a(x.h_2.f, n1.b_2.s, composer, 54);
                        int rowKeyHash = Long.hashCode(composerImpl.T);
                        w0.n1_2 rowLocals = composerImpl.l();
                        n1.r_2 rowMaterialized = n1.a_2.c(rowModifier, composer);
                        composerImpl.Z();
                        if (composerImpl.S) {
                            composerImpl.k(factory);
                        } else {
                            composerImpl.j0();
                        }
                        w0.q_2.s(rowPolicy, policySetter, composer);
                        w0.q_2.s(rowLocals, localsSetter, composer);
                        w0.q_2.s(rowKeyHash, keyHashSetter, composer);
                        w0.q_2.o(composer, keyHashUpdate);
                        w0.q_2.s(rowMaterialized, modifierSetter, composer);
                        long borderColor = u1.u_2.d;
                        r.v_2 border = new r.v_2(1, new u1.v0_2(borderColor));
                        n1.r_2 firstButtonModifier = x.b1.a();
                        // Both buttons use this height through x.d1_2.d, so they stay equal.
                        float buttonHeight = 52;
                        // The first button gets a border of width 1 in colour u1.u_2.d.
                        t0.j1_2.d(onFirstClick, x.d1_2.d(firstButtonModifier, buttonHeight), false, null, null, border, null, v7.p_2.b, composer, 806879232, 444);
                        x.b_2.f(x.d1_2.j(16), composer);
                        long color = this.b;
                        t0.e_2 buttonColors = t0.f_2.a(color, 0L, composer, 14);
                        n1.r_2 secondButtonModifier = x.d1_2.d(x.b1.a(), buttonHeight);
                        // A new d_2(color, 2) is built and stored with g0 only when e(color) is
                        // true or the value from L is w0.j_2.a; otherwise the earlier value from L
                        // is reused.
                        boolean colorChanged = composerImpl.e(color);
                        Object drawBlock = composerImpl.L();
                        if (colorChanged || drawBlock == w0.j_2.a) {
                            drawBlock = new d_2(color, 2);
                            composerImpl.g0(drawBlock);
                        }
                        // The second button takes buttonColors derived from color, and the cached
                        // draw block is applied to its modifier through u1.d0_2.q.
                        t0.j1_2.a(onSecondClick, u1.d0_2.q(secondButtonModifier, (Function1) drawBlock), false, null, buttonColors, null, null, null, v7.p_2.c, composer,
                                805306368, 492);
                        // There is one p(true) for each of the two Z sequences above, the row's
                        // and then the column's.
                        composerImpl.p(true);
                        composerImpl.p(true);
                    } else {
                        composerImpl.R();
                    }
                    return Unit.a;
                }
        }
    }

    /**
     * Builds the tag-0 callable, which calls e_2.a with handle, modifier and value.
     */
    public b_2(p0.o_2 handle, n1.r_2 modifier, long value, int changed) {
        this.a = 0;
        this.c = handle;
        this.d = modifier;
        this.b = value;
    }

    /**
     * Builds the tag-2 two-button callable; color tints the second button and feeds its draw
     * block.
     */
    public b_2(Function0 onFirstClick, long color, Function0 onSecondClick) {
        this.a = 2;
        this.c = onFirstClick;
        this.b = color;
        this.d = onSecondClick;
    }
}
