/*
 * A three-argument callable that takes a serial descriptor, an Integer index and a value. Kind 0
 * passes them with the stored ArrayList to _encodersKt.b, and any other kind to _encodersKt.d.
 * That call's result is returned unchanged.
 */
package dev.gitlive.firebase.internal;

import fa.SerialDescriptor;

import java.util.ArrayList;

import m9.Function3;

public final class c_2 implements Function3 {
    public final int a;
    public final ArrayList b;

    public c_2(int kind, ArrayList arrayList) {
        this.a = kind;
        this.b = arrayList;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int kind = this.a;
        SerialDescriptor serialDescriptor = (SerialDescriptor) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (kind) {
            case 0:
                return _encodersKt.b(this.b, serialDescriptor, intValue, obj3);
            default:
                return _encodersKt.d(this.b, serialDescriptor, intValue, obj3);
        }
    }
}
