package d9;

import c9.Continuation;
import c9.CoroutineContext;

import l7.f0_2;

// Same as d_2, but bound to an explicit coroutine context.
public final class e_2 extends e9.c_2 {
    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrow before returning, so a failed result never reaches the caller as a value.
        f0_2.G(result);
        return result;
    }

    public e_2(Continuation completion, CoroutineContext context) {
        super(completion, context);
    }
}
