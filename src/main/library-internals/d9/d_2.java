package d9;

import c9.Continuation;

import e9.h_2;

import l7.f0_2;

// Continuation that rethrows a failed result and otherwise hands the result back unchanged.
public final class d_2 extends h_2 {
    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrow before returning, so a failed result never reaches the caller as a value.
        f0_2.G(result);
        return result;
    }

    public d_2(Continuation completion) {
        super(completion);
    }
}
