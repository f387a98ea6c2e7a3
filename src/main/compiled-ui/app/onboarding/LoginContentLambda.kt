/*
 * Builds three small pieces of login UI, chosen by kind, from one three-argument function object
 * that reads a single state. Kind 0 decorates a text field: it shows a dimmed "Your name"
 * placeholder while the state's String is empty, then composes the inner field. Kind 1 fills a
 * button row with a light spinner or a "Submit" label, depending on a Boolean state. Any other
 * kind emits a centred full-width row holding either a dark spinner with "Signing in..." or the
 * Google logo with "Sign in with Google". Each call gets the content or scope, the Composer and
 * packed change flags, runs its body only when shouldExecute allows, and returns Unit.
 */
package app.onboarding

import android.support.v4.media.session.SpUnits
import com.lorvevia.offlineaigirlfriend.R
import font.FontWeight
import foundation.Drawing
import colorspace.Color
import lambdas.ComposableLambdas
import layout.Arrangements
import layout.LayoutHelpers
import layout.RowScope
import layout.Rows
import layout.SizeModifiers
import material.ProgressIndicators
import material.TextComponents
import node.UiNodeOps
import painter.Painter
import palette.AppColors
import resources.Painters
import runtime.ComposeState
import runtime.Composer
import runtime.ComposerImpl
import runtime.NodeUpdater
import text.TextStyle
import theme.AppTypography
import ui.Alignments
import ui.EmptyModifier
import ui.ModifierMaterializer

/**
 * Kind 0 casts state's value to String and every other kind casts it to Boolean, so a kind paired
 * with the wrong state type throws ClassCastException in invoke.
 */
class LoginContentLambda(
    @JvmField val state: ComposeState,
    @JvmField val kind: Int
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(page: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val innerTextField = page as (Composer, Int) -> Unit
                val composer = p2 as Composer
                val changed = p3 as Int
                // When bits 0x06 are clear, the caller left this argument's status open, so it is
                // worked out here: 4 if innerTextField is a different instance than last time, 2
                // if it is the same. The other bits of changed pass through.
                val dirty = if ((changed and 6) == 0) {
                    changed or (if ((composer as ComposerImpl).changedInstance(innerTextField)) 4 else 2)
                } else {
                    changed
                }
                // The body can be skipped only when dirty has 0x10 and 0x02 set and 0x01 clear.
                // For example, changed 16 with the same innerTextField gives dirty 18, which may
                // skip. A new instance gives 20, and 20 and 0x13 is 16, so the body runs.
                val shouldRun = (dirty and 0x13) != 18
                val composerImpl = composer as ComposerImpl
                if (composerImpl.shouldExecute(dirty and 1, shouldRun)) {
                    // Placeholder while the field is empty
                    if ((state.value as String).length == 0) {
                        // Each branch opens a group with its own key, so the composer can tell
                        // whether the placeholder was present last time and insert or remove it.
                        composerImpl.startGroup(2073424526)
                        TextComponents.text(
                            "Your name", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                            TextStyle.copyWith(
                                AppTypography.typography.bodyText,
                                Color.withAlpha(0.5f, AppColors.current.textSecondary),
                                SpUnits.sp(16), null, null, 0L, 0L, null, 16777212
                            ),
                            composer, 6, 0, 131070
                        )
                        composerImpl.end(false)
                    } else {
                        composerImpl.startGroup(2073837756)
                        composerImpl.end(false)
                    }
                    // The inner field is composed in both branches, after the optional
                    // placeholder. Only bits 0x0e of dirty, this argument's status, are forwarded.
                    innerTextField.invoke(composer, dirty and 0xe)
                } else {
                    composerImpl.skipToGroupEnd()
                }
            }
            1 -> {
                // The cast checks only the scope type. The scope itself is not used.
                page as RowScope
                val composer = p2 as Composer
                val changed = p3 as Int
                val shouldRun = (changed and 0x11) != 16
                val composerImpl = composer as ComposerImpl
                if (composerImpl.shouldExecute(changed and 1, shouldRun)) {
                    // Reading the state's value here makes this content recompose when the value
                    // changes, which swaps the spinner and the label.
                    if (state.value as Boolean) {
                        composerImpl.startGroup(172232838)
                        val light = Color.Light
                        ProgressIndicators.circular(
                            SizeModifiers.size(EmptyModifier.INSTANCE, 24f), light, 0.0f, 0L, 0, 0.0f, composer, 54, 60
                        )
                        composerImpl.end(false)
                    } else {
                        composerImpl.startGroup(172364898)
                        val light = Color.Light
                        val weight = FontWeight.SemiBold
                        TextComponents.text(
                            "Submit", null, light, SpUnits.sp(16), weight, 0L, null, 0L, 0, false, 0, 0, null,
                            composer, 1597830, 0, 262058
                        )
                        composerImpl.end(false)
                    }
                } else {
                    composerImpl.skipToGroupEnd()
                }
            }
            else -> {
                page as RowScope
                val composer = p2 as Composer
                val changed = p3 as Int
                val shouldRun = (changed and 0x11) != 16
                val composerImpl = composer as ComposerImpl
                if (composerImpl.shouldExecute(changed and 1, shouldRun)) {
                    val alignment = Alignments.CenterVertically
                    val arrangement = Arrangements.Center
                    val root = EmptyModifier.INSTANCE
                    val rowModifier = SizeModifiers.fillMaxWidth(root, 1.0f)
                    val rowPolicy = Rows.measurePolicy(arrangement, alignment, composer, 54)
                    val rowHash = composerImpl.compoundKeyHash.hashCode()
                    val rowLocals = composerImpl.currentLocalMap()
                    val rowMaterialized = ModifierMaterializer.materialize(rowModifier, composer)
                    val constructor = UiNodeOps.constructor
                    // The row is an emitted layout node. It is started, then created or reused,
                    // then its setters run with the key-hash check between the hash and the
                    // modifier. The end(true) below closes it.
                    composerImpl.startNode()
                    if (composerImpl.inserting) {
                        composerImpl.createNode(constructor)
                    } else {
                        composerImpl.useNode()
                    }
                    NodeUpdater.set(rowPolicy, UiNodeOps.setMeasurePolicy, composer)
                    NodeUpdater.set(rowLocals, UiNodeOps.setLocalMap, composer)
                    NodeUpdater.set(rowHash, UiNodeOps.setKeyHash, composer)
                    NodeUpdater.apply(composer, UiNodeOps.keyHashCheck)
                    NodeUpdater.set(rowMaterialized, UiNodeOps.setModifier, composer)
                    // Both branches place a 24-size icon, a 12-width spacer and a 16sp
                    // medium-weight text, so the row keeps the same shape when it switches.
                    if (state.value as Boolean) {
                        composerImpl.startGroup(-1991357131)
                        ProgressIndicators.circular(
                            SizeModifiers.size(root, 24f), Color.Dark, 2f, 0L, 0, 0.0f, composer, 438, 56
                        )
                        LayoutHelpers.spacer(SizeModifiers.width(12f), composer)
                        TextComponents.text(
                            "Signing in...", null, 0L, SpUnits.sp(16), FontWeight.Medium, 0L, null, 0L, 0, false,
                            0, 0, null, composer, 1597446, 0, 262062
                        )
                        composerImpl.end(false)
                    } else {
                        composerImpl.startGroup(-1990744075)
                        Drawing.image(
                            Painters.fromResource(composer, R.drawable.google_logo), "Google Logo",
                            SizeModifiers.size(root, 24f), null, null, 0.0f, composer,
                            Painter.`$stable` or 0x1b0, 120
                        )
                        LayoutHelpers.spacer(SizeModifiers.width(12f), composer)
                        TextComponents.text(
                            "Sign in with Google", null, 0L, SpUnits.sp(16), FontWeight.Medium, 0L, null, 0L, 0,
                            false, 0, 0, null, composer, 1597446, 0, 262062
                        )
                        composerImpl.end(false)
                    }
                    composerImpl.end(true)
                } else {
                    composerImpl.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
