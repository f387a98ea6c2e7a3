/*
 * Holds the arguments for a sign-in panel. When invoked with inner content, a composer and change
 * flags, it decides whether to draw the panel or skip it. On a run it wraps an AuthContentLambda
 * as composable content and passes it, with the stored values, to SignInPanel.Instance.show.
 */
package app.onboarding

import com.google.firebase.FirebaseHandle
import flow.FlowSource
import graphics.BackgroundSpec
import lambdas.ComposableLambdas
import material.HostState
import material.SignInPanel
import runtime.Composer
import runtime.ComposerImpl

/**
 * The library branch of app/onboarding/LoginScreenLambda.kt (kind 2): material3's OutlinedTextField
 * decoration box. The app's form content stays in that file as plain composables.
 */
class LoginScreenLambda : (Any?, Any?, Any?) -> Any? {
    @JvmField val kind: Int
    @JvmField val label: String?
    @JvmField val isBusy: Boolean
    @JvmField val state: Any?
    @JvmField val callback: Any?
    @JvmField val handler: Any?
    @JvmField val valueState: Any?
    @JvmField val scope: Any?

    constructor(
        label: String?,
        isBusy: Boolean,
        firebase: FirebaseHandle,
        source: FlowSource,
        content: Function2<*, *, *>,
        host: HostState,
        background: BackgroundSpec
    ) {
        // kind is always 2 here. The field names don't match what they hold: state keeps the
        // FirebaseHandle, callback the FlowSource, handler the content, valueState the HostState
        // and scope the BackgroundSpec. invoke casts them back in that pairing.
        kind = 2
        this.label = label
        this.isBusy = isBusy
        state = firebase
        callback = source
        handler = content
        valueState = host
        scope = background
    }

    override fun invoke(page: Any?, p2: Any?, p3: Any?): Any? {
        run {
                val firebase = state as FirebaseHandle
                val source = callback as FlowSource
                val content = handler as (Composer, Int) -> Unit
                val host = valueState as HostState
                val background = scope as BackgroundSpec
                val innerContent = page as (Composer, Int) -> Unit
                val composer = p2 as Composer
                var changed = p3 as Int
                // When neither bit 2 nor bit 4 of changed is set, one of them is filled in: 4 if
                // changedInstance reports innerContent as changed, else 2.
                if ((changed and 6) == 0) {
                    changed = changed or (if ((composer as ComposerImpl).changedInstance(innerContent)) 4 else 2)
                }
                // 0x13 covers bits 1, 2 and 16. shouldRun is false only when bits 16 and 2 are set
                // and bit 1 is clear. For example, 18 and 22 both give 18 and skip, while 20 gives
                // 16 and runs.
                val shouldRun = (changed and 0x13) != 18
                val composerImpl = composer as ComposerImpl
                if (composerImpl.shouldExecute(changed and 1, shouldRun)) {
                    val panel = SignInPanel.Instance
                    val busy = isBusy
                    val panelContent = ComposableLambdas.create(
                        -656940872,
                        AuthContentLambda(busy, source, host, background),
                        composer
                    )
                    // The last argument moves bits 2, 4 and 8 of changed up three places and drops
                    // the rest. For example, changed 4 becomes 32, and 18 becomes 16.
                    panel.show(
                        label, innerContent, busy, firebase, source, content, host, null, panelContent, composer,
                        changed shl 3 and 0x70
                    )
                } else {
                    composerImpl.skipToGroupEnd()
                }
        }
        return Unit
    }
}
