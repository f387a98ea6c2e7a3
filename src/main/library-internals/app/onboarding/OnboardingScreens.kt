/*
 * Registers a permission request for an activity result and routes its result to
 * onPermissionResult. The work runs only when composerImpl.O accepts the change flags, and R is
 * called otherwise. Each stored value comes from L. It is rebuilt and passed to g0 only when it is
 * the empty marker w0.j_2.a, or, for the registration and the disposable, when one of their input
 * checks is true. A missing owner throws before the registration step.
 */
package app.onboarding

import android.content.Context
import android.content.ContextWrapper

import androidx.fragment.app.u0_2

import p2.n0_2

import w0.i0_2
import w0.q_2

/**
 * The library lines of app/onboarding/OnboardingScreens.kt: RequestNotificationPermission's
 * inlined body of activity-compose's rememberLauncherForActivityResult(RequestPermission()),
 * which that composable now calls.
 */
fun RequestNotificationPermission(onPermissionResult: m9.c_2, composer: w0.k_2, changed: Int) {
    val composerImpl = composer as i0_2
    composerImpl.X(367062045)
    // O gets bit 0 of changed and whether its low two bits differ from 2. For example, changed 2
    // gives false and changed 3 gives true.
    if (composerImpl.O(changed and 1, (changed and 3) != 2)) {
        val empty = w0.j_2.a
        run {
            composerImpl.W(158841816)
            val contract = u0_2(2)
            var resultCallback = composerImpl.L()
            if (resultCallback === empty) {
                resultCallback = com.google.firebase.firestore.pipeline.evaluation.b_2(5, onPermissionResult)
                composerImpl.g0(resultCallback)
            }
            val onResult = resultCallback as m9.c_2
            q_2.q(contract, composerImpl)
            val currentOnResult = q_2.q(onResult, composerImpl)
            val noInputs = arrayOfNulls<Any>(0)
            var keyFactory = composerImpl.L()
            if (keyFactory === empty) {
                keyFactory = b5.a_2(14)
                composerImpl.g0(keyFactory)
            }
            // There are no inputs, so the key comes from the keyFactory built above and is cast to
            // String.
            val key = k1.l.c(noInputs, keyFactory as m9.a_2, composerImpl) as String
            var owner = composerImpl.j(e.d_2.a) as g.i_2?
            if (owner == null) {
                composerImpl.W(1213380307)
                // Unwrap the context until an activity result registry owner is found
                var context: Context? = composerImpl.j(n0_2.b) as Context
                // Follows baseContext links. A wrapper that is a g.i_2 ends the walk and becomes
                // the owner, and any other wrapper is unwrapped. The first context that is not a
                // wrapper makes the owner null.
                while (true) {
                    if (context is ContextWrapper) {
                        if (context !is g.i_2) {
                            context = context.baseContext
                            continue
                        }
                    } else {
                        context = null
                    }
                    owner = context as g.i_2?
                    break
                }
            } else {
                composerImpl.W(1213379439)
            }
            composerImpl.p(false)
            // Reached with null only when neither the value from j nor the context chain produced
            // an owner. The call then ends here with the exception.
            if (owner == null) {
                throw IllegalStateException("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner")
            }
            val activityResultRegistry = owner.getActivityResultRegistry()
            var holderState = composerImpl.L()
            if (holderState === empty) {
                holderState = e.a_2()
                composerImpl.g0(holderState)
            }
            val holder = holderState as e.a_2
            var launcherState = composerImpl.L()
            if (launcherState === empty) {
                launcherState = e.e_2(holder)
                composerImpl.g0(launcherState)
            }
            val launcher = launcherState as e.e_2
            // All five checks run, because or on Booleans does not short-circuit. The registration
            // is rebuilt when any check reports true or when nothing has been stored yet.
            val registrationChanged = composerImpl.h(holder) or composerImpl.h(activityResultRegistry) or
                composerImpl.f(key) or composerImpl.h(contract) or composerImpl.f(currentOnResult)
            var registration = composerImpl.L()
            if (registrationChanged || registration === empty) {
                registration = e.b_2(holder, activityResultRegistry, key, contract, currentOnResult, 0)
                composerImpl.g0(registration)
            }
            val register = registration as m9.c_2
            // The disposable watches fewer inputs than the registration. A change only in holder
            // or in currentOnResult does not rebuild it.
            val disposableChanged = composerImpl.f(activityResultRegistry) or composerImpl.f(key) or
                composerImpl.f(contract)
            var disposable = composerImpl.L()
            if (disposableChanged || disposable === empty) {
                disposable = w0.z_2(register)
                composerImpl.g0(disposable)
            }
            composerImpl.p(false)
        }
    } else {
        composerImpl.R()
    }
}
