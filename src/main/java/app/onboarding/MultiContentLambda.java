package app.onboarding;

import n1.r_2;

import app.progress.q0;
import app.progress.t1_2;

import colorspace.t0_2;

import w0.i0_2;
import w0.q_2;

import y8.x_2;

/**
 * One restart body for three call sites, picked by kind: 0 calls SubmitForm, 1 calls
 * PhoneNumberForm, and any other value makes the q0.a.a call. Fields are typed Object and cast per
 * kind. A kind that does not match the constructor's argument types fails with ClassCastException.
 */
public final class MultiContentLambda implements m9.e_2 {
    public final int kind;
    public final Object target;
    public final boolean enabled;
    public final Object data;
    public final Object options;

    /**
     * changed is not stored; kinds 0 and 1 always pass q_2.t(1) on.
     */
    public MultiContentLambda(m9.c_2 callback, boolean enabled, String text, r_2 modifier, int changed, int kind) {
        this.kind = kind;
        this.target = callback;
        this.enabled = enabled;
        this.data = text;
        this.options = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kinds 0 and 1 ignore obj2; only the default branch reads it as the changed flags.
        switch (this.kind) {
            case 0: {
                m9.c_2 callback = (m9.c_2) this.target;
                String text = (String) this.data;
                r_2 modifier = (r_2) this.options;
                w0.k_2 composer = (w0.k_2) obj;
                int t = q_2.t(1);
                OnboardingScreensKt.SubmitForm(callback, this.enabled, text, modifier, composer, t);
                return x_2.a;
            }
            case 1: {
                m9.c_2 callback2 = (m9.c_2) this.target;
                String text2 = (String) this.data;
                r_2 modifier2 = (r_2) this.options;
                w0.k_2 composer2 = (w0.k_2) obj;
                int t2 = q_2.t(1);
                OnboardingScreensKt.PhoneNumberForm(callback2, this.enabled, text2, modifier2, composer2, t2);
                return x_2.a;
            }
            default: {
                v.i_2 target = (v.i_2) this.target;
                t1_2 data = (t1_2) this.data;
                t0_2 options = (t0_2) this.options;
                w0.k_2 composer3 = (w0.k_2) obj;
                int intValue = (Integer) obj2;
                // For example, obj2 = 2 gives shouldCompose false and forceFlag 0. obj2 = 3 gives
                // true and 1, and obj2 = 0 gives true and 0.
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

    /**
     * Always kind 2, which lands in the default branch of invoke.
     */
    public MultiContentLambda(boolean enabled, v.i_2 target, t1_2 data, t0_2 options) {
        this.kind = 2;
        this.enabled = enabled;
        this.target = target;
        this.data = data;
        this.options = options;
    }
}
