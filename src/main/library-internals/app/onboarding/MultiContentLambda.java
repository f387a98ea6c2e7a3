/*
 * Wraps a call to q0.a.a as a composable lambda whose second argument is an Integer of change
 * flags. The constructor always sets kind to 2 and the switch has only a default branch, so every
 * call takes the same path. target, data and options are stored as Object and cast back on each
 * call.
 */
package app.onboarding;

import app.progress.q0;
import app.progress.t1_2;

import colorspace.t0_2;

import w0.i0_2;
import w0.q_2;

import y8.x_2;

/**
 * The library branch of app/onboarding/MultiContentLambda.java (kind 2): material3's
 * OutlinedTextField container. Its kinds 0 and 1 were the restart lambdas of SubmitForm and
 * PhoneNumberForm, which are plain composables now.
 */
public final class MultiContentLambda implements m9.e_2 {
    public final int kind;
    public final Object target;
    public final boolean enabled;
    public final Object data;
    public final Object options;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            default: {
                v.i_2 target = (v.i_2) this.target;
                t1_2 data = (t1_2) this.data;
                t0_2 options = (t0_2) this.options;
                w0.k_2 composer3 = (w0.k_2) obj;
                int intValue = (Integer) obj2;
                // A flags value of 2 (bit 1 set, bit 0 clear) makes this false; 0, 1 and 3 make it
                // true. Bit 0 goes separately into O, and when O returns false only R runs.
                boolean shouldCompose = (intValue & 3) != 2;
                int forceFlag = intValue & 1;
                i0_2 composerImpl = (i0_2) composer3;
                if (composerImpl.O(forceFlag, shouldCompose)) {
                    q0.a.a(this.enabled, target, null, data, options, 0.0F, 0.0F, composer3, 100663296, 200);
                } else {
                    composerImpl.R();
                }
                return x_2.a;
            }
        }
    }

    public MultiContentLambda(boolean enabled, v.i_2 target, t1_2 data, t0_2 options) {
        this.kind = 2;
        this.enabled = enabled;
        this.target = target;
        this.data = data;
        this.options = options;
    }
}
