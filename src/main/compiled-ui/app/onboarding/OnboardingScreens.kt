/*
 * Lays out an onboarding flow: a character image, a chat input bar, a particle backdrop, a
 * download prompt, a name form, a phone form and a notification permission request. Each function
 * casts the composer to i0_2 and folds its arguments into a dirty bit mask. It then passes bit 0
 * of that mask, and a comparison of selected bits against a constant, to O, and either runs its
 * body or calls R. Each layout node hands a policy, the locals, a key hash taken from T and a
 * materialized modifier to the o2.f_2 setters in a fixed order. A remembered value is built only
 * when the value read back equals the sentinel w0.j_2.a, and each function ends by storing a
 * lambda that captures arguments in the d field of a non-null r() result.
 */
package app.onboarding

import android.content.Context
import android.content.ContextWrapper
import android.os.Build

import androidx.fragment.app.u0_2

import app.character.AssetRef
import app.colors.AppColors
import app.components.StartButton
import app.effects.LaunchedAction
import app.typography.AppTypography

import app.ai.p_2
import app.ai.z_2

import n1.o_2
import n1.r_2

import p.q1_2

import p2.n0_2
import p2.n2_2
import p2.o1_2

import s1.u_2

import app.progress.j1_2
import app.progress.y1_2

import colorspace.d0_2
import colorspace.v0_2

import w0.i0_2
import w0.q_2

import x.d1_2
import x.m0_2
import x.v_2
import x.z0_2

@JvmField
val characterLambda: h1.g_2 = h1.g_2(1346718965, false, z_2(3))

/**
 * Crossfades to the image of [asset]: its alternate image while that is enabled and set,
 * otherwise its default image.
 */
fun showCharacterAnimation(asset: AssetRef, modifier: r_2, composer: w0.k_2, changed: Int) {
    val composerImpl = composer as i0_2
    composerImpl.X(-1666697423)
    // Each argument adds one of two bits, picked by the result of composerImpl.f on it: 4 or 2 for
    // asset and 32 or 16 for modifier. These are ORed with changed. Example: with changed 0 and
    // both calls false, dirty is 2 or 16 = 18.
    val dirty = (if (composerImpl.f(asset)) 4 else 2) or changed or (if (composerImpl.f(modifier)) 32 else 16)
    // 0x13 keeps bits 1, 2 and 16, so the comparison is false only when bits 2 and 16 are set and
    // bit 0 is clear. In the example above, 18 and 0x13 is 18, which gives false.
    if (composerImpl.O(dirty and 1, (dirty and 0x13) != 18)) {
        composerImpl.j(n0_2.b)
        val boxPolicy = x.n_2.d(n1.b_2.e, false)
        val keyHash = java.lang.Long.hashCode(composerImpl.T)
        val locals = composerImpl.l()
        val materialized = n1.a_2.c(modifier, composerImpl)
        val nodeFactory = o2.f_2.b
        // Z is called first, then the flag S alone decides between k(nodeFactory) and j0.
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.j0()
        }
        // Setters run in this order: policy, locals, key hash, q_2.o with o2.f_2.g, then the
        // materialized modifier. Every node block in this file keeps the same order.
        q_2.s(boxPolicy, o2.f_2.e, composerImpl)
        q_2.s(locals, o2.f_2.d, composerImpl)
        q_2.s(keyHash, o2.f_2.f, composerImpl)
        q_2.o(composerImpl, o2.f_2.g)
        q_2.s(materialized, o2.f_2.c, composerImpl)
        // Alternate image only while it is enabled and set, else the default one.
        val alternatePath = if (asset.alternateEnabled) asset.alternateImagePath else null
        // If alternateEnabled is false or alternateImagePath is null, imagePath is used. So
        // imagePath must name a file that exists under the asset folder.
        val resourcePath = alternatePath ?: asset.imagePath
        o.k_2.d(
            o.a_2.l("file:///android_asset/", resourcePath),
            null,
            p.d_2.q(600, null, 6),
            "character_crossfade",
            composerImpl,
            28032
        )
        composerImpl.p(true)
    } else {
        composerImpl.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = a0.z_2(asset, changed, 11, modifier)
    }
}

fun ChatInputBar(
    text: String,
    onValueChange: m9.c_2,
    onSend: m9.a_2,
    enabled: Boolean,
    focusRequester: u_2?,
    modifier: r_2,
    composer: w0.k_2,
    changed: Int,
) {
    val composerImpl = composer as i0_2
    composerImpl.X(-738372657)
    // The four checks add text 4 or 2, onValueChange 32 or 16, onSend 256 or 128 and enabled 2048
    // or 1024. focusRequester and modifier add no bits, so any bits for them come only from
    // changed.
    val dirty = changed or (if (composerImpl.f(text)) 4 else 2) or
        (if (composerImpl.h(onValueChange)) 32 else 16) or
        (if (composerImpl.h(onSend)) 256 else 128) or
        (if (composerImpl.g(enabled)) 2048 else 1024)
    // 0x12493 is 74899, covering bits 1, 2, 16, 128, 1024, 8192 and 65536. The comparison is false
    // only at 74898. That needs bits 2, 16, 128 and 1024 set, which the four checks supply when
    // they return false, plus 8192 and 65536, which only changed can supply, with bit 0 clear.
    if (composerImpl.O(dirty and 1, (dirty and 0x12493) != 74898)) {
        val fillWidth = d1_2.c(modifier, 1.0f)
        val horizontalPadding = 16f
        val verticalPadding = 0f
        // x.b_2.s receives 16f, 0f, 16f, 0f in that order. horizontalPadding and spacing are
        // reused for the card below, so changing either value moves both.
        val rowModifier = x.b_2.s(fillWidth, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        val spacing = 12f
        val rowPolicy = z0_2.a(x.h_2.g(spacing), n1.b_2.s, composerImpl, 54)
        val rowKeyHash = java.lang.Long.hashCode(composerImpl.T)
        val rowLocals = composerImpl.l()
        val rowMaterialized = n1.a_2.c(rowModifier, composerImpl)
        val nodeFactory = o2.f_2.b
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.j0()
        }
        val setPolicy = o2.f_2.e
        q_2.s(rowPolicy, setPolicy, composerImpl)
        val setLocals = o2.f_2.d
        q_2.s(rowLocals, setLocals, composerImpl)
        val setKeyHash = o2.f_2.f
        q_2.s(rowKeyHash, setKeyHash, composerImpl)
        val applyKeyHash = o2.f_2.g
        q_2.o(composerImpl, applyKeyHash)
        val setModifier = o2.f_2.c
        q_2.s(rowMaterialized, setModifier, composerImpl)
        if (!(1.0f > 0.0f)) {
            y.a_2.a("invalid weight; must be greater than zero")
        }
        // Frosted glass base card
        val clipped = r1.g_2.b(m0_2(1.0f, true), c0.g_2.a(24f))
        val white = u1.u_2.f
        // The card is white with factor 0.3. The placeholder uses 0.6 and the disabled send button
        // 0.2 of the same white.
        val cardColor = u1.u_2.b(0.3f, white)
        val rectangle = d0_2.b
        val cardModifier = x.b_2.q(r.n_2.e(clipped, cardColor, rectangle), horizontalPadding, spacing)
        val cardPolicy = x.n_2.d(n1.b_2.d, false)
        val cardKeyHash = java.lang.Long.hashCode(composerImpl.T)
        val cardLocals = composerImpl.l()
        val cardMaterialized = n1.a_2.c(cardModifier, composerImpl)
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.j0()
        }
        q_2.s(cardPolicy, setPolicy, composerImpl)
        q_2.s(cardLocals, setLocals, composerImpl)
        // o.a_2.t takes the key hash together with the key-hash setter and the o2.f_2.g step, in
        // place of the two separate calls used for the row.
        o.a_2.t(cardKeyHash, composerImpl, setKeyHash, composerImpl, applyKeyHash)
        q_2.s(cardMaterialized, setModifier, composerImpl)
        // Placeholder while the text is empty
        if (text.length == 0) {
            // Each branch pairs a W call, with its own key, with a closing p(false), whether or
            // not the placeholder text is drawn. Keep that pairing when editing either side.
            composerImpl.W(-2099920440)
            y1_2.b(
                "Type a message...", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                z2.n0_2(u1.u_2.b(0.6f, white), 0L, null, 0L, 0, 0L, 16777214),
                composerImpl, 6, 12582912, 131070
            )
            composerImpl.p(false)
        } else {
            composerImpl.W(-2099746499)
            composerImpl.p(false)
        }
        // Text field
        val textStyle = z2.n0_2.a(composerImpl.j(y1_2.a) as z2.n0_2, white, 0L, null, null, 0L, 0L, null, 16777214)
        val cursorBrush = v0_2(white)
        val base = o_2.a
        // The field modifier fills the width and adds s1.d_2.j with focusRequester only when one
        // is given, so a null requester leaves base as is. enabled is not among these arguments.
        // The packed int forwards only the text and onValueChange bits of dirty (masks 0xe and
        // 0x70) plus a constant.
        p_2.b(
            text,
            onValueChange,
            d1_2.c(base, 1.0f).then(if (focusRequester != null) s1.d_2.j(base, focusRequester) else base),
            true,
            textStyle,
            null,
            null,
            true,
            0,
            0,
            null,
            null,
            null,
            cursorBrush,
            null,
            composerImpl,
            (dirty and 0xe) or 0x6000c00 or (dirty and 0x70),
            24576,
            48848
        )
        composerImpl.p(true)
        // Send button, enabled only with non-blank text
        val buttonEnabled = enabled && !v9.j_2.k0(v9.j_2.w0(text).toString())
        // The background is a fixed color value when buttonEnabled is true, otherwise white at
        // 0.2. The packed int shifts onSend's bits down by 6, so 256 becomes 4 and 128 becomes 2,
        // both kept by mask 0xe. The content lambda captures text and enabled, so a false enabled
        // disables the button whatever the text.
        j1_2.b(
            onSend,
            r.n_2.e(
                r1.g_2.b(d1_2.g(base, 48f), c0.g_2.a),
                if (buttonEnabled) d0_2.d(4283076834L) else u1.u_2.b(0.2f, white),
                rectangle
            ),
            buttonEnabled,
            null,
            null,
            h1.m_2.d(1329138061, dev.gitlive.firebase.internal.a_2(2, text, enabled), composerImpl),
            composerImpl,
            ((dirty shr 6) and 0xe) or 0x180000,
            56
        )
        composerImpl.p(true)
    } else {
        composerImpl.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = t0.c_2(text, onValueChange, onSend, enabled, focusRequester, modifier, changed)
    }
}

/** Draws 40 randomly placed particles, redrawn from an endlessly repeating time value. */
fun ParticleBackground(particleCount: Int, changed: Int, modifier: r_2, composer: w0.k_2) {
    var restartCount = particleCount
    var restartModifier = modifier
    val composerImpl = composer as i0_2
    composerImpl.X(1908209316)
    // 0x36 always sets bits 2, 4, 16 and 32, so dirty and 0x13 is 18 plus bit 0 of changed. The
    // comparison below is therefore true only when changed has bit 0 set.
    val dirty = changed or 0x36
    if (composerImpl.O(dirty and 1, (dirty and 0x13) != 18)) {
        // The list is built only when the value read back is the sentinel. Any other value read
        // back is reused as the list, unchanged.
        var particles = composerImpl.L()
        val empty = w0.j_2.a
        if (particles === empty) {
            // The loop fixes the size at 40, and particleCount has no effect on it.
            val list = ArrayList<Particle>(40)
            particles = list
            for (index in 0 until 40) {
                val particle = Particle()
                val random = q9.d_2.a
                particle.x = random.b()
                particle.y = random.b()
                // Each field calls b() separately, so the fields get independent values. Example:
                // if b() returns 0.2 here, radius is 0.2*3+1.5 = 2.1.
                particle.radius = random.b() * 3.0f + 1.5f
                // If b() returns 0.2, speedX is (0.2-0.5)*0.015 = -0.0045. Values below 0.5 give a
                // negative speed and values above give a positive one.
                particle.speedX = (random.b() - 0.5f) * 0.015f
                // If b() returns 0.2, speedY is -0.006-0.005 = -0.011. The constant term keeps
                // speedY below zero for any non-negative b().
                particle.speedY = -random.b() * 0.03f - 0.005f
                // If b() returns 0.2, twinkleSpeed is 0.07+0.1 = 0.17.
                particle.twinkleSpeed = random.b() * 0.35f + 0.1f
                // If b() returns 0.25, phase is 0.25*2*3.1415927 ≈ 1.5708.
                particle.phase = random.b() * 2.0f * 3.1415927f
                list.add(particle)
            }
            composerImpl.g0(particles)
        }
        val particleList = particles as List<*>
        // The value spans 0.0 to 1000.0, with a repeat spec built from 100000 and Restart as the
        // repeat mode.
        val time = p.d_2.d(
            p.d_2.o(composerImpl, 0),
            0.0f,
            1000.0f,
            p.d_2.m(p.d_2.q(100000, p.y_2.b, 2), p.s0_2.Restart, 4),
            composerImpl,
            29112,
            0
        )
        val fillMax = d1_2.c
        // The draw lambda is rebuilt when either the time or the list check is true, or when
        // nothing has been stored yet. Otherwise the stored one is reused.
        val inputsChanged = composerImpl.f(time) or composerImpl.h(particleList)
        var draw = composerImpl.L()
        if (inputsChanged || draw === empty) {
            draw = a0.e_2(26, particleList, time)
            composerImpl.g0(draw)
        }
        r.n_2.a(0, draw as m9.c_2, fillMax, composerImpl)
        // In this branch the values captured for the next call are o_2.a and 40, not the incoming
        // modifier and particleCount. The else branch keeps the incoming ones.
        restartModifier = o_2.a
        restartCount = 40
    } else {
        composerImpl.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = e0.c_2(restartModifier, restartCount, changed, 1)
    }
}

fun DownloadPrompt(onStartDownload: m9.a_2, modifier: r_2, composer: w0.k_2, changed: Int) {
    val composerImpl = composer as i0_2
    composerImpl.X(664440611)
    // 0x30 always sets bits 16 and 32, and onStartDownload adds 4 or 2. With changed 0 and a false
    // check, dirty is 50, and 50 and 0x13 is 18, so the comparison below is false.
    val dirty = (if (composerImpl.h(onStartDownload)) 4 else 2) or changed or 0x30
    val restartModifier: r_2
    if (composerImpl.O(dirty and 1, (dirty and 0x13) != 18)) {
        val base = o_2.a
        val columnModifier = x.b_2.r(d1_2.c(base, 1.0f), 32f, 0.0f, 2)
        val spacing = 20f
        // Children are spaced by 20f. spacing is reused as the card's second padding value.
        val columnPolicy = v_2.a(x.h_2.g(spacing), n1.b_2.v, composerImpl, 54)
        val columnKeyHash = java.lang.Long.hashCode(composerImpl.T)
        val columnLocals = composerImpl.l()
        val columnMaterialized = n1.a_2.c(columnModifier, composerImpl)
        val nodeFactory = o2.f_2.b
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.j0()
        }
        val setPolicy = o2.f_2.e
        q_2.s(columnPolicy, setPolicy, composerImpl)
        val setLocals = o2.f_2.d
        q_2.s(columnLocals, setLocals, composerImpl)
        val setKeyHash = o2.f_2.f
        q_2.s(columnKeyHash, setKeyHash, composerImpl)
        val applyKeyHash = o2.f_2.g
        q_2.o(composerImpl, applyKeyHash)
        val setModifier = o2.f_2.c
        q_2.s(columnMaterialized, setModifier, composerImpl)
        // Message card
        val cardModifier = x.b_2.q(
            r.n_2.e(d1_2.c(base, 1.0f), u1.u_2.b(0.85f, u1.u_2.f), c0.g_2.a(28f)),
            24f,
            spacing
        )
        val cardPolicy = x.n_2.d(n1.b_2.e, false)
        val cardKeyHash = java.lang.Long.hashCode(composerImpl.T)
        val cardLocals = composerImpl.l()
        val cardMaterialized = n1.a_2.c(cardModifier, composerImpl)
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.j0()
        }
        q_2.s(cardPolicy, setPolicy, composerImpl)
        q_2.s(cardLocals, setLocals, composerImpl)
        o.a_2.t(cardKeyHash, composerImpl, setKeyHash, composerImpl, applyKeyHash)
        q_2.s(cardMaterialized, setModifier, composerImpl)
        val typography = AppTypography
        val titleStyle = z2.n0_2.a(
            typography.j, 0L, android.support.v4.media.session.b_2.M(16), null, null, 0L, 0L, null, 16777213
        )
        val colors = AppColors
        val titleColor = colors.primaryText
        val lineHeight = android.support.v4.media.session.b_2.M(24)
        // The \n splits the message into two lines, in colors.primaryText with a line height from
        // M(24).
        y1_2.b(
            "I need to download my personality\n(~2.2 GB)", null, titleColor, 0L, null, 0L, k3.k_2(3), lineHeight,
            0, false, 0, 0, titleStyle, composerImpl, 6, 48, 127994
        )
        composerImpl.p(true)
        // The packed int moves onStartDownload's bits left by 3 into the 0x70 range, so 4 becomes
        // 32 and 2 becomes 16. 0x186 is ORed in as a constant.
        StartButton(onStartDownload, d1_2.k(200f, 0.0f, 2), false, false, composerImpl, ((dirty shl 3) and 0x70) or 0x186)
        val hintStyle = z2.n0_2.a(
            typography.l_2, 0L, android.support.v4.media.session.b_2.M(13), null, null, 0L, 0L, null, 16777213
        )
        y1_2.b(
            "You can close the app anytime", null, colors.secondaryText, 0L, null, 0L, k3.k_2(3), 0L, 0, false,
            0, 0, hintStyle, composerImpl, 6, 0, 130042
        )
        composerImpl.p(true)
        // The captured modifier is o_2.a after this branch and the incoming modifier after the
        // else branch.
        restartModifier = base
    } else {
        composerImpl.R()
        restartModifier = modifier
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = a0.z_2(onStartDownload, changed, 12, restartModifier)
    }
}

fun SubmitForm(
    onSubmit: m9.c_2,
    enabled: Boolean,
    text: String,
    modifier: r_2,
    composer: w0.k_2,
    changed: Int,
) {
    val composerImpl = composer as i0_2
    composerImpl.X(-1386221679)
    // 0xc00 always sets bit 1024. With changed 0 and all three checks false, dirty is
    // 2|16|128|3072 = 3218. Then 3218 and 0x493 is 1170, which makes the comparison below false.
    val dirty = changed or (if (composerImpl.h(onSubmit)) 4 else 2) or (if (composerImpl.g(enabled)) 32 else 16) or
        (if (composerImpl.f(text)) 256 else 128) or 0xc00
    val restartModifier: r_2
    if (composerImpl.O(dirty and 1, (dirty and 0x493) != 1170)) {
        // The code text starts as the empty string. Like the focus requester and the visible flag,
        // which starts false, it is built only on the sentinel.
        var codeState = composerImpl.L()
        val empty = w0.j_2.a
        if (codeState === empty) {
            codeState = q_2.l("")
            composerImpl.g0(codeState)
        }
        val code = codeState as w0.a1_2
        val keyboard = composerImpl.j(o1_2.q) as n2_2
        var focusState = composerImpl.L()
        if (focusState === empty) {
            focusState = u_2()
            composerImpl.g0(focusState)
        }
        val focusRequester = focusState as u_2
        var visibleState = composerImpl.L()
        if (visibleState === empty) {
            visibleState = q_2.l(false)
            composerImpl.g0(visibleState)
        }
        val visible = visibleState as w0.a1_2
        val keyboardChanged = composerImpl.f(keyboard)
        var entrance = composerImpl.L()
        // Unlike the other slots, the entrance value is also rebuilt when the keyboard check is
        // true, so a different keyboard gets a fresh effect.
        if (keyboardChanged || entrance === empty) {
            // The trailing argument is 0 here and 1 in PhoneNumberForm. FormContent and
            // FormRecompose follow the same numbering.
            val effect = FormEntranceEffect(focusRequester, keyboard, visible, null, 0)
            composerImpl.g0(effect)
            entrance = effect
        }
        // This uses the same y8.x_2.a key that the permission request below passes.
        w0.d0_2.d(y8.x_2.a, entrance as m9.e_2, composerImpl)

        // Content fades and slides in while visible
        val isVisible = visible.getValue() as Boolean
        val fadeIn = o.y_2.a(p.d_2.q(500, null, 6), 2)
        val slideSpec = p.d_2.q(500, null, 6)
        var slideOffset = composerImpl.L()
        if (slideOffset === empty) {
            // Built once. q1_2 receives 21 here and 22 in PhoneNumberForm.
            slideOffset = q1_2(21)
            composerImpl.g0(slideOffset)
        }
        // The enter value combines the 500 fade through fadeIn.a with the 500 slide, and the exit
        // is built from 300 alone. The content captures text, enabled, keyboard, onSubmit,
        // focusRequester, code and visible.
        o.k_2.b(
            isVisible,
            null,
            fadeIn.a(o.y_2.c(slideSpec, slideOffset as m9.c_2)),
            o.y_2.b(p.d_2.q(300, null, 6), 2),
            null,
            h1.m_2.d(
                1372885097,
                FormContent(text, enabled, keyboard, onSubmit, focusRequester, code, visible, 0),
                composerImpl
            ),
            composerImpl,
            200064,
            18
        )
        restartModifier = o_2.a
    } else {
        composerImpl.R()
        restartModifier = modifier
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = FormRecompose(onSubmit, enabled, text, restartModifier, changed, 0)
    }
}

fun PhoneNumberForm(
    onSubmit: m9.c_2,
    enabled: Boolean,
    text: String,
    modifier: r_2,
    composer: w0.k_2,
    changed: Int,
) {
    val composerImpl = composer as i0_2
    composerImpl.X(-1409656999)
    // This uses the same bit layout as SubmitForm, so the same 3218 example gives 1170.
    val dirty = changed or (if (composerImpl.h(onSubmit)) 4 else 2) or (if (composerImpl.g(enabled)) 32 else 16) or
        (if (composerImpl.f(text)) 256 else 128) or 0xc00
    val restartModifier: r_2
    if (composerImpl.O(dirty and 1, (dirty and 0x493) != 1170)) {
        // Field value starts with the "+91" prefix, selection placed after it
        var phoneState = composerImpl.L()
        val empty = w0.j_2.a
        if (phoneState === empty) {
            // The prefix +91 has length 3, which is the value passed twice to z2.e0_2.b.
            phoneState = q_2.l(e3.x_2("+91", z2.e0_2.b(3, 3), 4))
            composerImpl.g0(phoneState)
        }
        val phoneNumber = phoneState as w0.a1_2
        var submittedState = composerImpl.L()
        // Unlike SubmitForm, this form keeps a separate submitted flag that starts false.
        // FormContent receives it in place of visible.
        if (submittedState === empty) {
            submittedState = q_2.l(false)
            composerImpl.g0(submittedState)
        }
        val submitted = submittedState as w0.a1_2
        val keyboard = composerImpl.j(o1_2.q) as n2_2
        var focusState = composerImpl.L()
        if (focusState === empty) {
            focusState = u_2()
            composerImpl.g0(focusState)
        }
        val focusRequester = focusState as u_2
        var visibleState = composerImpl.L()
        if (visibleState === empty) {
            visibleState = q_2.l(false)
            composerImpl.g0(visibleState)
        }
        val visible = visibleState as w0.a1_2
        val keyboardChanged = composerImpl.f(keyboard)
        var entrance = composerImpl.L()
        if (keyboardChanged || entrance === empty) {
            val effect = FormEntranceEffect(focusRequester, keyboard, visible, null, 1)
            composerImpl.g0(effect)
            entrance = effect
        }
        w0.d0_2.d(y8.x_2.a, entrance as m9.e_2, composerImpl)

        // Phone input card fades and slides in while visible
        val isVisible = visible.getValue() as Boolean
        val fadeIn = o.y_2.a(p.d_2.q(500, null, 6), 2)
        val slideSpec = p.d_2.q(500, null, 6)
        var slideOffset = composerImpl.L()
        if (slideOffset === empty) {
            slideOffset = q1_2(22)
            composerImpl.g0(slideOffset)
        }
        // The visibility test still reads visible, while FormContent gets phoneNumber and
        // submitted with index 1.
        o.k_2.b(
            isVisible,
            null,
            fadeIn.a(o.y_2.c(slideSpec, slideOffset as m9.c_2)),
            o.y_2.b(p.d_2.q(300, null, 6), 2),
            null,
            h1.m_2.d(
                97133105,
                FormContent(text, enabled, keyboard, onSubmit, focusRequester, phoneNumber, submitted, 1),
                composerImpl
            ),
            composerImpl,
            200064,
            18
        )
        restartModifier = o_2.a
    } else {
        composerImpl.R()
        restartModifier = modifier
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = FormRecompose(onSubmit, enabled, text, restartModifier, changed, 1)
    }
}

// ═══════════════════════════════════════════════════════════
// NOTIFICATION PERMISSION REQUEST
// ═══════════════════════════════════════════════════════════

/**
 * On API 33 and above registers a permission launcher with the activity result registry and
 * launches it once; below that, reports through a launched effect instead.
 */
fun RequestNotificationPermission(onPermissionResult: m9.c_2, composer: w0.k_2, changed: Int) {
    val composerImpl = composer as i0_2
    composerImpl.X(367062045)
    // Only changed is tested here. (changed and 3) is 2 exactly when bit 1 is set and bit 0 is
    // clear. For example, changed 2 makes the comparison false, while 0, 1 or 3 make it true.
    if (composerImpl.O(changed and 1, (changed and 3) != 2)) {
        val sdkInt = Build.VERSION.SDK_INT
        val unit = y8.x_2.a
        val empty = w0.j_2.a
        // SDK 33 is Android 13, the first level where notifications need a runtime grant. Levels
        // 32 and below take the else branch.
        if (sdkInt >= 33) {
    // (the inlined library lines that stood here are in src/main/library-internals, same path)
            val launcherChanged = composerImpl.h(launcher)
            var launch = composerImpl.L()
            // The action is rebuilt when the launcher check is true, so a new launcher gets a new
            // action, with index 2.
            if (launcherChanged || launch === empty) {
                launch = LaunchedAction(launcher, null, 2)
                composerImpl.g0(launch)
            }
            w0.d0_2.d(unit, launch as m9.e_2, composerImpl)
            composerImpl.p(false)
        } else {
            composerImpl.W(159390392)
            var report = composerImpl.L()
            // Built only on the sentinel, so the action keeps the onPermissionResult given on the
            // first pass, even if later calls pass another one. It uses index 3.
            if (report === empty) {
                report = LaunchedAction(onPermissionResult, null, 3)
                composerImpl.g0(report)
            }
            w0.d0_2.d(unit, report as m9.e_2, composerImpl)
            composerImpl.p(false)
        }
    } else {
        composerImpl.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = PermissionRecompose(changed, onPermissionResult)
    }
}
