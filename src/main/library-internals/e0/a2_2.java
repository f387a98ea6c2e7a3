/*
 * A pointer-input handler with seven behaviours chosen by a. Tags 0, 1, 2 and 5 run a block
 * through d3_2.i, tag 3 calls v0 on the pointer scope, and tag 4 and the default run a block
 * inside coroutineScope. The default does so only when the target's e is set. Every result is
 * folded the same way: COROUTINE_SUSPENDED goes back to the caller unchanged so the coroutine can
 * resume later, and anything else becomes Unit.a. The object in b is cast to the type each tag
 * expects, so the constructor's kind and target must agree.
 */
package e0;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import c9.Continuation;

import d9.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScopeKt;

import p2.v2_2;

import u.d3_2;
import u.f3_2;

import y8.Unit;

public final class a2_2 implements PointerInputEventHandler {
    /**
     * Tags 0 to 5 choose a case, and any other value chooses the default.
     */
    public final int a;
    public final Object b;

    public a2_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final Object invoke(i2.c0_2 scope, Continuation continuation) {
        switch (this.a) {
            case 0:
                {
                    p0.b1 manager = (p0.b1) this.b;
                    i2.i_2 textObserver = manager.z;
                    p0.z0_2 selectionObserver = manager.y;
                    i2.s0_2 pointerScope = (i2.s0_2) scope;
                    v2_2 viewConfiguration = o2.k_2.t(pointerScope).I;
                    a0.l1_2 gestureState = new a0.l1_2(viewConfiguration);
                    Object result = d3_2.i(scope, new m0.c_2(gestureState, textObserver, selectionObserver, null, 1), continuation);
                    // The result is set to Unit.a here when it is not a suspension, so the return
                    // below yields Unit.a in every case except suspension.
                    if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                        result = Unit.a;
                    }
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.a : result;
                }
            case 1:
                {
                    k0.g_2 contextMenu = (k0.g_2) this.b;
                    // Wraps tryShowContextMenu on the k0.g_2 as a y1_2 reference, with its name
                    // and a signature string, then runs it through a4.o0_2 with tag 1.
                    y1_2 showContextMenu = new y1_2(1, contextMenu, k0.g_2.class, "tryShowContextMenu", "tryShowContextMenu-k-4lQ0M(J)V", 0,
                            1);
                    Object result = d3_2.i(scope, new a4.o0_2(showContextMenu, null, 1), continuation);
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    Object unit = Unit.a;
                    if (result != suspended) {
                        result = unit;
                    }
                    return result == suspended ? result : unit;
                }
            case 2:
                {
                    m0.d_2 handler = (m0.d_2) this.b;
                    Object result = d3_2.i(scope, new m0.c_2(handler, null), continuation);
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.a : result;
                }
            case 3:
                {
                    j0_2 handler = (j0_2) this.b;
                    a4.o0_2 block = new a4.o0_2(handler, null, 2);
                    // Unlike the other tags, tag 3 casts scope to i2.s0_2 and calls v0 on it
                    // directly.
                    Object result = ((i2.s0_2) scope).v0(block, continuation);
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.a : result;
                }
            case 4:
                {
                    r1_2 handler = (r1_2) this.b;
                    // coroutineScope returns only after the a8.e_2 block and any children it
                    // starts have finished.
                    Object result = CoroutineScopeKt.coroutineScope(new a8.e_2(scope, handler, null), continuation);
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    Object unit = Unit.a;
                    if (result != suspended) {
                        result = unit;
                    }
                    return result == suspended ? result : unit;
                }
            case 5:
                {
                    r.i_2 handler = (r.i_2) this.b;
                    Object result = d3_2.i(scope, new a4.o0_2(handler, null, 3), continuation);
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.a : result;
                }
            default:
                {
                    f3_2 target = (f3_2) this.b;
                    Object result;
                    // Only listen for input while the target is enabled.
                    if (target.e) {
                        // When e is false, nothing runs and Unit.a is returned at once. When e is
                        // true, a suspension is returned directly, and any other result falls
                        // through to Unit.a.
                        result = CoroutineScopeKt.coroutineScope(new b0.g_2(scope, target, null, 18), continuation);
                        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                            return result;
                        }
                    }
                    result = Unit.a;
                    return result;
                }
        }
    }
}
