/*
 * A zero-argument callable that runs one of four checks in Query$childEvents$1$listener$1 on the
 * stored ChildEvent.Type array. Kinds 0, 1 and 2 use d, a and c, and any other kind uses b. The
 * result comes back boxed as a Boolean.
 */
package dev.gitlive.firebase.database;

import m9.Function0;

public final class b_2 implements Function0 {
    public final int a;
    public final ChildEvent.Type[] b;

    public b_2(ChildEvent.Type[] types, int kind) {
        this.a = kind;
        this.b = types;
    }

    @Override
    public final Object invoke() {
        boolean matches;
        switch (this.a) {
            case 0:
                matches = Query$childEvents$1$listener$1.d(this.b);
                break;
            case 1:
                matches = Query$childEvents$1$listener$1.a(this.b);
                break;
            case 2:
                matches = Query$childEvents$1$listener$1.c(this.b);
                break;
            default:
                matches = Query$childEvents$1$listener$1.b(this.b);
                break;
        }
        return Boolean.valueOf(matches);
    }
}
