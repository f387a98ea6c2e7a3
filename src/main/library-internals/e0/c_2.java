/*
 * Calls one of three composable functions again with a stored modifier and int: kind 0 calls
 * e_2.b, kind 1 calls t7.a_2.c, and any other kind calls x.n_2.a.
 */
package e0;

import m9.Function2;

import y8.Unit;

public final class c_2 implements Function2 {
    public final int a;
    public final n1.r_2 b;
    public final int c;

    /**
     * This constructor fixes the kind at 2 and stores changed as given.
     */
    public c_2(n1.r_2 modifier, int changed) {
        this.a = 2;
        this.b = modifier;
        this.c = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.a;
        w0.k_2 composer = (w0.k_2) obj;
        switch (kind) {
            case 0:
                // Kinds 0 and 1 pass w0.q_2.t(1), while kind 2 first folds bit 0 into the stored
                // flags; for example, c = 6 gives t(7).
                e_2.b(w0.q_2.t(1), this.c, this.b, composer);
                break;
            case 1:
                {
                    // The restart lambda of the compiled ParticleBackground (t7.a_2.c), which is a
                    // plain composable in app/onboarding/OnboardingScreens.kt now.
                    int changed = w0.q_2.t(1);
                    t7.a_2.c(this.c, changed, this.b, composer);
                    break;
                }
            default:
                {
                    int changed = w0.q_2.t(this.c | 1);
                    x.n_2.a(this.b, composer, changed);
                    break;
                }
        }
        return Unit.a;
    }

    public c_2(n1.r_2 modifier, int first, int second, int kind) {
        this.a = kind;
        this.b = modifier;
        // Kind 1 keeps first, and every other kind, kind 0 included, keeps second.
        switch (kind) {
            case 1:
                this.c = first;
                return;
            default:
                this.c = second;
                return;
        }
    }
}
