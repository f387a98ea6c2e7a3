/*
 * Draws a full-width loading view: an outer column, inside it a card tinted from u_2.f, and in the
 * card an image loaded from R.drawable.wait plus an inner column with the caption "Loading model
 * into memory..." and an h1_2.a element. Each of the three nested nodes goes through the same
 * steps in the same order. It reads the key hash from T, takes locals with l(), materializes the
 * modifier and calls Z, then calls k(nodeFactory) when S is set or j0() otherwise. It then applies
 * policy, locals, key hash and modifier. When O returns false nothing is emitted and R is called
 * instead.
 */
package app.onboarding;

import android.content.Context;

import coil3.compose.AsyncImagePainter;
import coil3.compose.SingletonAsyncImagePainterKt;
import coil3.request.ImageRequest;

import com.lorvevia.offlineaigirlfriend.R;

import n1.o_2;
import n1.r_2;

import o2.y_2;

import p2.n0_2;

import app.progress.h1_2;
import app.progress.y1_2;

import colorspace.u_2;

import w0.i0_2;
import w0.n1_2;
import w0.q_2;
import w0.s1_2;

import x.d1_2;
import x.v_2;
import x.x_2;

public abstract class LoadingScreenKt {
    public static final void LoadingScreen(r_2 modifier, w0.k_2 composer, int changed) {
        i0_2 composerImpl = (i0_2) composer;
        composerImpl.X(1245273249);
        // OR-ing in 6 sets bit 1, so the second test below depends only on bit 0 of changed. For
        // example, changed 0 gives flags 6, flags & 3 = 2, and the test is false; changed 1 gives
        // 7, flags & 3 = 3, and the test is true.
        int flags = changed | 6;
        r_2 resultModifier;
        if (composerImpl.O(flags & 1, (flags & 3) != 2)) {
            // ImageRequest.Builder needs a Context, so one is read from composerImpl through
            // n0_2.b before the request is built.
            Context context = (Context) composerImpl.j(n0_2.b);
            AsyncImagePainter painter = SingletonAsyncImagePainterKt.rememberAsyncImagePainter_19ie5dc(new ImageRequest.Builder(context)
                    .data(R.drawable.wait).build(), null, null, null, 0, composerImpl, 0, 30);
            o_2 companion = o_2.a;
            r_2 fullWidth = d1_2.c(companion, 1.0F);
            // The value 32 is also passed into the caption's modifier further down, so changing it
            // affects both places.
            float largeSpacing = 32;
            r_2 outerModifier = x.b_2.r(fullWidth, largeSpacing, 0.0F, 2);
            n1.g_2 horizontalAlignment = n1.b_2.v;
            x.c_2 verticalArrangement = x.h_2.c;

            // Outer column
            x_2 outerPolicy = v_2.a(verticalArrangement, horizontalAlignment, composerImpl, 48);
            // The key hash is read before Z opens the node, and each nested node reads its own
            // hash the same way.
            int outerKeyHash = Long.hashCode(composerImpl.T);
            n1_2 outerLocals = composerImpl.l();
            r_2 outerMaterialized = n1.a_2.c(outerModifier, composerImpl);
            y_2 nodeFactory = o2.f_2.b;
            composerImpl.Z();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            o2.e_2 setPolicy = o2.f_2.e;
            // These steps run only after k or j0, in the order policy, locals, key hash, modifier;
            // the card and caption nodes repeat this order.
            q_2.s(outerPolicy, setPolicy, composerImpl);
            o2.e_2 setLocals = o2.f_2.d;
            q_2.s(outerLocals, setLocals, composerImpl);
            Integer outerKeyHashBoxed = outerKeyHash;
            o2.e_2 setKeyHash = o2.f_2.f;
            q_2.s(outerKeyHashBoxed, setKeyHash, composerImpl);
            o2.d_2 applyKeyHash = o2.f_2.g;
            q_2.o(composerImpl, applyKeyHash);
            o2.e_2 setModifier = o2.f_2.c;
            q_2.s(outerMaterialized, setModifier, composerImpl);

            // Rounded card holding the animation and the caption
            r_2 cardWidth = d1_2.c(companion, 1.0F);
            long cardColor = u_2.b(0.95F, u_2.f);
            float mediumSpacing = 24;
            // The same 24 goes into c0.g_2.a twice, once inside the tinted r.n_2.e call and once
            // for r1.g_2.b around it.
            r_2 cardModifier = r1.g_2.b(r.n_2.e(cardWidth, cardColor, c0.g_2.a(mediumSpacing)), c0.g_2.a(mediumSpacing));
            x_2 cardPolicy = v_2.a(verticalArrangement, horizontalAlignment, composerImpl, 48);
            int cardKeyHash = Long.hashCode(composerImpl.T);
            n1_2 cardLocals = composerImpl.l();
            r_2 cardMaterialized = n1.a_2.c(cardModifier, composerImpl);
            composerImpl.Z();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            q_2.s(cardPolicy, setPolicy, composerImpl);
            q_2.s(cardLocals, setLocals, composerImpl);
            // This single call takes the same key hash setter and applier that the outer column
            // used separately.
            o.a_2.t(cardKeyHash, composerImpl, setKeyHash, composerImpl, applyKeyHash);
            q_2.s(cardMaterialized, setModifier, composerImpl);
            // "Loading animation" is the image's content description; its full-width modifier
            // passes through x.b_2.g with 0.5625 and then r1.g_2.b with c0.g_2.c(24, 24).
            r.n_2.b(painter, "Loading animation", r1.g_2.b(x.b_2.g(d1_2.c(companion, 1.0F), 0.5625F), c0.g_2.c(mediumSpacing, mediumSpacing)), null,
                    m2.h_2.a, 0.0F, composerImpl, 24624, 104);

            // Caption and progress indicator
            r_2 captionWidth = x.b_2.r(d1_2.c(companion, 1.0F), mediumSpacing, 0.0F, 2);
            float smallSpacing = 20;
            r_2 captionModifier = x.b_2.t(captionWidth, 0.0F, smallSpacing, 0.0F, largeSpacing, 5);
            // Unlike the outer column and the card, this column spaces its children with
            // x.h_2.g(20) and passes 54 rather than 48.
            x_2 captionPolicy = v_2.a(x.h_2.g(smallSpacing), horizontalAlignment, composerImpl, 54);
            int captionKeyHash = Long.hashCode(composerImpl.T);
            n1_2 captionLocals = composerImpl.l();
            r_2 captionMaterialized = n1.a_2.c(captionModifier, composerImpl);
            composerImpl.Z();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            q_2.s(captionPolicy, setPolicy, composerImpl);
            q_2.s(captionLocals, setLocals, composerImpl);
            o.a_2.t(captionKeyHash, composerImpl, setKeyHash, composerImpl, applyKeyHash);
            q_2.s(captionMaterialized, setModifier, composerImpl);
            z2.n0_2 textStyle = z2.n0_2.a(k8.c_2.a.c, 0L, android.support.v4.media.session.b_2.M(20), d3.k_2.e, null, 0L, 0L,
                    null, 16777209);
            w7.a_2 colors = w7.b_2.a;
            long textColor = colors.f;
            k3.k_2 textAlign = new k3.k_2(3);
            // On the composing path the restart lambda gets o_2.a, so the incoming modifier is not
            // passed on; the skip path keeps it.
            resultModifier = companion;
            y1_2.b("Loading model into memory...", null, textColor, 0L, null, 0L, textAlign, 0L, 0, false, 0, 0, textStyle, composerImpl, 6, 0,
                    130042);
            h1_2.a(d1_2.g(resultModifier, 48), colors.a, 4, 0L, 0, 0.0F, composerImpl, 390, 56);
            // There are three closes, one for each Z call above: caption column, card, then outer
            // column.
            composerImpl.p(true);
            composerImpl.p(true);
            composerImpl.p(true);
        } else {
            composerImpl.R();
            resultModifier = modifier;
        }
        // When r() returns null, no restart lambda is set. Otherwise ba.a_2 receives the original
        // changed value (not flags) and 14.
        s1_2 scopeUpdateScope = composerImpl.r();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.d = new ba.a_2(resultModifier, changed, 14);
        }
    }
}
