/*
 * Holds the arguments of one ShowLoadingWithCancel call so that call can be repeated. invoke casts
 * its first argument to w0.k_2, ignores the second, and passes the stored values through unchanged
 * apart from changedFlags.
 */
package app.onboarding;

import n1.r_2;

import w0.q_2;

import y8.x_2;

public final class ContentLambda implements m9.e_2 {
    public final float width;
    public final long backgroundColor;
    public final long contentColor;
    public final m9.a_2 onClick;
    public final r_2 modifier;
    public final int changedFlags;

    public ContentLambda(float width, long backgroundColor, long contentColor, m9.a_2 onClick, r_2 modifier, int changedFlags) {
        this.width = width;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        w0.k_2 composer = (w0.k_2) obj;
        // Bit 0 is forced on before q_2.t is applied, so changedFlags 0 becomes 1 and 6 becomes 7.
        int t = q_2.t(this.changedFlags | 1);
        CancellableProgressKt.ShowLoadingWithCancel(this.width, this.backgroundColor, this.contentColor, this.onClick, this.modifier, composer, t);
        return x_2.a;
    }
}
