/*
 * A deferred call that, when invoked, passes the stored query and listener to
 * Query$childEvents$1.d for kind 0, or to Query$valueEvents$1.d for any other kind. The listener
 * must have the type that matches its kind, or the cast fails.
 */
package dev.gitlive.firebase.database;

import m9.Function0;

public final class a_2 implements Function0 {
    public final int a;
    public final Query b;
    public final Object c;

    public a_2(Query query, Object listener, int kind) {
        this.a = kind;
        this.b = query;
        this.c = listener;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return Query$childEvents$1.d(this.b, (Query$childEvents$1$listener$1) this.c);
            default:
                return Query$valueEvents$1.d(this.b, (Query$valueEvents$1$listener$1) this.c);
        }
    }
}
