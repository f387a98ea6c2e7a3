/*
 * A composable body lambda that holds a packed size and a modifier. When the size is specified, it
 * sizes the modifier with m3.h_2.b and m3.h_2.a of the size, opens a layout node with measure
 * policy x.n_2.d(n1.b_2.b, false) and emits e_2.b(0, 1, null) inside it. Otherwise it calls
 * e_2.b(0, 0, modifier) directly. Each branch calls W with its own key and ends with p(false).
 */
package e0;

import m9.Function2;

import y8.Unit;

public final class a_2 implements Function2 {
    public final long a;
    public final n1.r_2 b;

    public a_2(long size, n1.r_2 modifier) {
        this.a = size;
        this.b = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        w0.k_2 composer = (w0.k_2) obj;
        int changedFlags = (Integer) obj2;
        // shouldRun is false only when (obj2 & 3) == 2. For example, obj2 = 6 gives 6 & 3 = 2, so
        // O receives (0, false).
        boolean shouldRun = (changedFlags & 3) != 2;
        int forceBit = changedFlags & 1;
        w0.i0_2 composerImpl = (w0.i0_2) composer;
        if (composerImpl.O(forceBit, shouldRun)) {
            long size = this.a;
            n1.r_2 modifier = this.b;
            // Both packed halves NaN means the size is unspecified.
            if (size != 9205357640488583168L) {
                composerImpl.W(-1244013944);
                // The two halves of the size go in as the two sizing values, and the two trailing
                // arguments are left to their defaults by the mask 12.
                n1.r_2 sizedModifier = x.d1_2.f(modifier, m3.h_2.b(size), m3.h_2.a(size), 0.0F, 0.0F, 12);
                m2.s0_2 measurePolicy = x.n_2.d(n1.b_2.b, false);
                int keyHash = Long.hashCode(composerImpl.T);
                w0.n1_2 locals = composerImpl.l();
                n1.r_2 materialized = n1.a_2.c(sizedModifier, composer);
                o2.y_2 factory = o2.f_2.b;
                composerImpl.Z();
                if (composerImpl.S) {
                    composerImpl.k(factory);
                } else {
                    composerImpl.j0();
                }
                w0.q_2.s(measurePolicy, o2.f_2.e, composer);
                w0.q_2.s(locals, o2.f_2.d, composer);
                w0.q_2.s(keyHash, o2.f_2.f, composer);
                w0.q_2.o(composer, o2.f_2.g);
                w0.q_2.s(materialized, o2.f_2.c, composer);
                e_2.b(0, 1, null, composer);
                // The node sequence started by Z ends with p(true) before the branch's own
                // p(false).
                composerImpl.p(true);
                composerImpl.p(false);
            } else {
                composerImpl.W(-1243644858);
                e_2.b(0, 0, modifier, composer);
                composerImpl.p(false);
            }
        } else {
            composerImpl.R();
        }
        return Unit.a;
    }
}
