/*
 * A two-argument callable that takes a serial descriptor and an Integer index, which it unboxes.
 * Kind 0 passes them with the stored list to _decodersKt.a, and any other kind to _decodersKt.c.
 * It returns whatever that call produces.
 */
package dev.gitlive.firebase.internal;

import fa.SerialDescriptor;

import java.util.List;

import m9.Function2;

public final class b_2 implements Function2 {
    public final int a;
    public final List b;

    public b_2(int kind, List list) {
        this.a = kind;
        this.b = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.a;
        SerialDescriptor serialDescriptor = (SerialDescriptor) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (kind) {
            case 0:
                return _decodersKt.a(this.b, serialDescriptor, intValue);
            default:
                return _decodersKt.c(this.b, serialDescriptor, intValue);
        }
    }
}
