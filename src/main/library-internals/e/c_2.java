/*
 * Puts composable content into an activity's window. If the first child of the
 * android.R.id.content view is already a k1_2, that view gets the new content and is reused.
 * Otherwise a new k1_2 is created, the decor view is filled in where needed, and the new view
 * becomes the content view.
 */
package e;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.u0_2;

import d.k_2;

import h1.g_2;

import p2.k1_2;

public abstract class c_2 {
    /**
     * -2 in both dimensions is Android's WRAP_CONTENT; this is used only when a new view is set.
     */
    public static final ViewGroup.LayoutParams a = new ViewGroup.LayoutParams(-2, -2);

    public static void a(k_2 activity, g_2 content) {
        k1_2 composeView;
        View decorView = activity.getWindow().getDecorView();
        View childAt = ((ViewGroup) decorView.findViewById(android.R.id.content)).getChildAt(0);
        if (childAt instanceof k1_2) {
            composeView = (k1_2) childAt;
        } else {
            composeView = null;
        }
        // Reuse the compose view that is already set as content.
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            return;
        }
        k1_2 newComposeView = new k1_2(activity);
        newComposeView.setParentCompositionContext(null);
        newComposeView.setContent(content);
        View decorView2 = activity.getWindow().getDecorView();
        // Each of the three setters runs only when its matching getter returns null, so an entry
        // that already exists is left as it is.
        if (u0_2.e(decorView2) == null) {
            u0_2.j(decorView2, activity);
        }
        if (u0_2.f(decorView2) == null) {
            u0_2.k(decorView2, activity);
        }
        if (n6.g_2.J(decorView2) == null) {
            n6.g_2.c0(decorView2, activity);
        }
        activity.setContentView(newComposeView, a);
    }
}
