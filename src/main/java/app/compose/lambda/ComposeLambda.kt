/*
 * Packs several unrelated three-argument callbacks into one Function3 class. The kind field picks
 * a branch in invoke, and first and second are cast to whatever that branch expects. Kinds 0 to 2
 * forward straight to channel, mutex and encoder helpers. Kinds 3, 5, 6 and 7 take the i0_2 object
 * from p2 and build or reuse values through its L and g0 calls; kind 4 applies a resolved typeface
 * to a span; any other kind updates two a1_2 holders from a zoom factor and a centroid. Every cast
 * is unchecked, so a wrong kind or argument type surfaces only when invoke runs.
 */
package app.compose.lambda

import app.dispatch.e_2
import app.dispatch.j1_2
import app.dispatch.q1_2
import android.graphics.Typeface
import android.text.Spannable
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import app.core.tasks.g_2
import b2.w_2
import dev.gitlive.firebase.internal._encodersKt
import app.ai.e2_2
import app.ai.z1_2
import h3.d_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.sync.MutexImpl
import n1.o_2
import n1.r_2
import app.progress.v_2
import colorspace.u_2
import colorspace.v0_2
import w0.a1_2
import w0.d0_2
import w0.i0_2
import w0.j_2
import w0.o2_2
import w0.q_2
import x.d1_2
import x.z0_2
import z2.f0_2

@Suppress("UNCHECKED_CAST")
class ComposeLambda : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Selects the branch of invoke: values 0 to 7 have their own branches, and every other value
     * falls through to the zoom branch.
     */
    @JvmField
    val kind: Int

    /**
     * Captured payloads whose types depend on kind; for kind 5 built by the second constructor,
     * first holds the Function1 and second the Function0.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Shortcut for kind 5 with the order swapped: value goes into second and backgroundColor into
     * first, which matches the casts in branch 5.
     */
    constructor(value: Function0<Any?>, backgroundColor: Function1<Any?, Any?>) {
        this.kind = 5
        this.second = value
        this.first = backgroundColor
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (this.kind) {
            // Kinds 0 to 2 add no logic of their own; they pass the captured pair plus the three
            // call arguments to the named helper.
            0 -> return BufferedChannel.a(
                first as Function1<Any?, Any?>?,
                second,
                p1 as Throwable?,
                p2,
                p3 as CoroutineContext?
            )
            1 -> return MutexImpl.c(
                first as MutexImpl?,
                second,
                p1 as Throwable?,
                p2,
                p3 as CoroutineContext?
            )
            2 -> return _encodersKt.a(
                first as LinkedHashMap<Any?, Any?>?,
                second as fa.f_2?,
                p1 as fa.f_2?,
                p2 as Int?,
                p3
            )
            3 -> {
                val viewModel = first as z1_2
                val mediaList = second as v.i_2
                val colorScheme = p2 as i0_2
                // W with this fixed key is matched by p(false) at the end of the branch, so every
                // path through the branch must reach both.
                colorScheme.W(-102778667)

                // Each L() read is replaced only when it returns the j_2.a marker, and the new
                // value is handed to g0. The scope and the state holder are therefore built on the
                // first pass and reused afterwards.
                var scopeValue = colorScheme.L()
                if (scopeValue === j_2.a) {
                    scopeValue = d0_2.f(colorScheme)
                    colorScheme.g0(scopeValue)
                }
                val coroutineScope = scopeValue as CoroutineScope

                var stateValue = colorScheme.L()
                if (stateValue === j_2.a) {
                    stateValue = q_2.l(null)
                    colorScheme.g0(stateValue)
                }
                val isScaling = stateValue as a1_2
                val initialOffset = q_2.q(viewModel, colorScheme)

                val listener = colorScheme.f(mediaList)
                var disposableEffect = colorScheme.L()
                // The e_2 handler is rebuilt whenever f(mediaList) returns true; otherwise the
                // stored one is kept.
                if (listener || disposableEffect === j_2.a) {
                    disposableEffect = e_2(9, isScaling, mediaList)
                    colorScheme.g0(disposableEffect)
                }
                d0_2.a(mediaList, disposableEffect as Function1<Any?, Any?>, colorScheme)

                // The non-short-circuit or makes all three calls run on every pass, even after an
                // earlier one has already returned true.
                val brush = colorScheme.h(coroutineScope) or colorScheme.f(mediaList) or colorScheme.f(initialOffset)
                var static_pointerInput = colorScheme.L()
                if (brush || static_pointerInput === j_2.a) {
                    static_pointerInput = e2_2(coroutineScope, isScaling, mediaList, initialOffset)
                    colorScheme.g0(static_pointerInput)
                }

                val clickToSearch = i2.n0_2.a(o_2.a, mediaList, static_pointerInput as PointerInputEventHandler)

                colorScheme.p(false)
                return clickToSearch
            }

            4 -> {
                val spannable = first as Spannable
                val resolver = second as h3.c_2
                val spanStyle = p1 as f0_2
                val start = p2 as Int
                val end = p3 as Int

                // Missing style parts fall back: weight to d3.k_2.d, style to 0 and synthesis to
                // 65535. The family is passed as it is, null included.
                val fontFamily = spanStyle.f
                val fontWeight = spanStyle.c ?: d3.k_2.d
                val fontStyle = spanStyle.d?.a ?: 0
                val fontSynthesis = spanStyle.e?.a ?: 65535

                val typefaceState = resolver.b as d_2
                val result = (typefaceState.e as d3.e_2).b(fontFamily, fontWeight, fontStyle, fontSynthesis)
                val typeface: Typeface
                // A d3.r_2 result carries the typeface directly in a. Any other result is wrapped
                // in a q1_2 linked to the previous typefaceState.r, so that chain grows by one on
                // each such call, and the typeface is read back from the holder.
                if (result !is d3.r_2) {
                    // Chain the new result in front of the previously resolved ones
                    val holder = q1_2(result, typefaceState.r)
                    typefaceState.r = holder
                    typeface = holder.c as Typeface
                } else {
                    typeface = result.a as Typeface
                }
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of
                // start..end does not pick up the span.
                spannable.setSpan(c3.b_2(typeface, 1), start, end, 33)
                return Unit
            }

            5 -> {
                val content = second as Function0<Any?>
                val backgroundColor = first as Function1<Any?, Any?>
                val result = p2 as i0_2

                // Paired with the p(false) just before the return; keep both on every path.
                result.W(759876635)

                var derivedValue = result.L()
                if (derivedValue === j_2.a) {
                    derivedValue = q_2.g(content)
                    result.g0(derivedValue)
                }
                val state = derivedValue as o2_2

                var animatableValue = result.L()
                if (animatableValue === j_2.a) {
                    // The animatable is seeded from the packed a value of the state's current
                    // t1.b_2 only on the first pass. It is not rebuilt later; the g_2 effect below
                    // receives both the state and the animatable.
                    val color = t1.b_2((state.value as t1.b_2).a)
                    val static_color = p0.n0_2.b
                    val threshold = t1.b_2(p0.n0_2.c)
                    animatableValue = p.c_2(color, static_color, threshold, 8)
                    result.g0(animatableValue)
                }
                val colorAnimatable = animatableValue as p.c_2

                val animateColor = result.h(colorAnimatable)
                var launchedEffect = result.L()
                // The g_2 effect is rebuilt when h(colorAnimatable) returns true, while d0_2.d
                // itself is keyed on Unit, which never changes.
                if (animateColor || launchedEffect === j_2.a) {
                    launchedEffect = g_2(state, colorAnimatable, null, 6)
                    result.g0(launchedEffect)
                }
                d0_2.d(Unit, launchedEffect as Function2<Any?, Any?, Any?>, result)

                val animateColorValue: p.l = colorAnimatable.c
                val state5 = result.f(animateColorValue)
                var colorTransition = result.L()
                // The m0_2 wrapper over colorAnimatable.c is rebuilt only when f reports true for
                // that value.
                if (state5 || colorTransition === j_2.a) {
                    colorTransition = p0.m0_2(animateColorValue, 0)
                    result.g0(colorTransition)
                }

                // backgroundColor receives a Function0 rather than a color value. Its result must
                // be an r_2, or the cast throws.
                val render = backgroundColor.invoke(colorTransition as Function0<Any?>) as r_2

                result.p(false)

                return render
            }

            6 -> {
                val textObject = first as Function1<Any?, Any?>
                val scopeTextObject = second as t.c_2
                val composer = p2 as i0_2
                val changed = p3 as Int
                // The branch may be skipped only when bits 0x11 of changed equal exactly 16. For
                // example, changed 16 gives 16, so shouldRun is false, while changed 17 or 0 gives
                // 17 or 0, so shouldRun is true.
                val shouldRun = (changed and 0x11) != 16
                if (composer.O(changed and 1, shouldRun)) {
                    var scopeInstance = composer.L()
                    if (scopeInstance === j_2.a) {
                        scopeInstance = t.d_2()
                        composer.g0(scopeInstance)
                    }
                    val scope = scopeInstance as t.d_2
                    // The reused scope is cleared before textObject fills it again, so entries
                    // from an earlier pass do not pile up.
                    scope.a.clear()
                    textObject.invoke(scope)
                    scope.a(scopeTextObject, composer, 0)
                } else {
                    composer.R()
                }
                return Unit
            }

            7 -> {
                val text = first as p2.n2_2
                val onCountryClick = second as a1_2
                val innerTextField = p1 as Function2<Any?, Any?, Any?>
                val composer = p2 as i0_2
                var changed = p3 as Int
                // When bits 6 are empty, the mask is completed from h(innerTextField): 4 if it
                // returned true, else 2. For example, changed 0 with h false becomes 2, and 2 and
                // 0x13 is 2, not 18, so shouldRun is true. Changed 18 already has bit 2 set, skips
                // the probe and gives 18, so shouldRun is false.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.h(innerTextField)) 4 else 2
                }
                val shouldRun = (changed and 0x13) != 18
                if (composer.O(changed and 1, shouldRun)) {
                    val centerAlignmentKey = n1.b_2.s
                    val fillMaxWidth = d1_2.c(o_2.a, 1.0f)
                    val rowPolicy = z0_2.a(x.h_2.a, centerAlignmentKey, composer, 48)
                    val regionLines = composer.T.hashCode()
                    val localMap = composer.l()
                    val vertical = n1.a_2.c(fillMaxWidth, composer)
                    val constructor = o2.f_2.b
                    // Z here and the outer p(true) at the end bracket the row. S chooses between
                    // k(constructor) and j0, and the q_2 calls that follow write policy, locals,
                    // key hash and modifier in the same order used for the inner box below.
                    composer.Z()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.j0()
                    }
                    val setMeasurePolicy = o2.f_2.e
                    q_2.s(rowPolicy, setMeasurePolicy, composer)
                    val setLocals = o2.f_2.d
                    q_2.s(localMap, setLocals, composer)
                    val setCompositeKeyHash = o2.f_2.f
                    q_2.s(regionLines, setCompositeKeyHash, composer)
                    val applyCompositeKeyHash = o2.f_2.g
                    q_2.o(composer, applyCompositeKeyHash)
                    val setModifier = o2.f_2.c
                    q_2.s(vertical, setModifier, composer)

                    // The drop-down arrow icon is built once and cached
                    var selfHandler = a.a_2.d
                    // a.a_2.d is a static field, so this vector is built once per process and
                    // shared by every call. It is a 24 by 24 path that moves to (7, 10), draws
                    // relative lines (5, 5) and (5, -5) and closes, which gives a downward
                    // triangle.
                    if (selfHandler == null) {
                        val imageVector = b2.f_2("Filled.ArrowDropDown", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val colorValue = v0_2(u_2.b)
                        val list = ArrayList<Any>(32)
                        list.add(b2.p_2(7.0f, 10.0f))
                        list.add(w_2(5.0f, 5.0f))
                        list.add(w_2(5.0f, -5.0f))
                        list.add(b2.l.c)
                        b2.f_2.a(imageVector, list, colorValue)
                        selfHandler = imageVector.b()
                        a.a_2.d = selfHandler
                    }
                    val tint = w7.b_2.a.g
                    val iconModifier = d1_2.g(o_2.a, 24)
                    val textChanged = composer.f(text)
                    var p2Inner = composer.L()
                    // The j1_2 click handler is rebuilt only when f(text) returns true;
                    // onCountryClick is not part of that check.
                    if (textChanged || p2Inner === j_2.a) {
                        p2Inner = j1_2(18, text, onCountryClick)
                        composer.g0(p2Inner)
                    }
                    v_2.a(
                        selfHandler,
                        "Select Country",
                        r.n_2.h(iconModifier, false, null, p2Inner as Function0<Any?>, 15),
                        tint,
                        composer,
                        48,
                        0
                    )

                    x.b_2.f(d1_2.j(4), composer)

                    if (!(1.0f > 0.0)) {
                        y.a_2.a("invalid weight; must be greater than zero")
                    }
                    val rowWeight = x.m0_2(1.0f, true)
                    val boxPolicy = x.n_2.d(n1.b_2.a, false)
                    val boxKeyHash = composer.T.hashCode()
                    val boxLocalMap = composer.l()
                    val background = n1.a_2.c(rowWeight, composer)
                    composer.Z()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.j0()
                    }
                    q_2.s(boxPolicy, setMeasurePolicy, composer)
                    q_2.s(boxLocalMap, setLocals, composer)
                    q_2.s(boxKeyHash, setCompositeKeyHash, composer)
                    q_2.o(composer, applyCompositeKeyHash)
                    q_2.s(background, setModifier, composer)
                    // Only the changed bits under 0xe are passed on, which includes the 4-or-2
                    // state computed above for innerTextField.
                    innerTextField.invoke(composer, changed and 0xe)
                    // These two p(true) calls close the box and then the row, one for each Z call
                    // above.
                    composer.p(true)
                    composer.p(true)
                } else {
                    composer.R()
                }
                return Unit
            }

            else -> {
                val selectable = first as a1_2
                val zoomScale = second as a1_2
                val delta = p1 as Float
                val centroid = p2 as t1.b_2

                // The current value is multiplied by delta, and the product is passed to n6.g_2.o
                // with bounds 1.0 and 5.0; for example, value 2 and delta 1.5 give 3.0.
                val zoomClamped = (selectable.value as Number).toFloat() * delta
                val zoomLimited = n6.g_2.o(zoomClamped, 1.0f, 5.0f)
                selectable.value = zoomLimited

                // Above 1.0, the offset in zoomScale is moved by t1.b_2.f using the centroid; at
                // 1.0 or below, it is reset to t1.b_2(0L).
                if ((selectable.value as Number).toFloat() > 1.0f) {
                    val focusVector = t1.b_2.f((zoomScale.value as t1.b_2).a, centroid.a)
                    zoomScale.value = t1.b_2(focusVector)
                } else {
                    zoomScale.value = t1.b_2(0L)
                }
                return Unit
            }
        }
    }
}
