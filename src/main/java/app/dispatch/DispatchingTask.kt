/*
 * Runs one of many small actions on the two values stored at construction, with the branch chosen
 * by kind. Both values are cast only when invoke runs, so a wrong type shows up then as
 * ClassCastException, not when the object is built. Several branches write into the objects they
 * are given, such as state holders, Ref cells, a descriptor or a holder's text, and return Unit.
 * Others build and return a value. Every kind not listed from 0 to 22 falls to the final branch,
 * which walks a hash set's slots.
 */
package app.dispatch

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.textclassifier.TextClassification
import app.model.Item
import coil3.ComponentRegistry
import coil3.fetch.Fetcher
import coil3.gif.AnimatedImageDecoder
import dev.gitlive.firebase.internal.FirebaseEncoder
import dev.gitlive.firebase.internal._encodersKt
import app.ai.m2_2
import app.ai.o2_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import p2.n2_2
import w0.b2_2

/**
 * Holds no state beyond kind and the two untyped values, so invoking the same instance again
 * repeats its action on the same objects.
 */
class DispatchingTask(val kind: Int, val first: Any?, val second: Any?) : () -> Any? {

    /**
     * Drops textHolder and uses kind 6, so only the annotation and the URI handler reach invoke.
     */
    constructor(textHolder: o2_2?, annotation: z2.e_2, uriHandler: p2.w0_2) : this(6, annotation, uriHandler)

    /**
     * Uses kind 15, so invoke launches block in scope.
     */
    constructor(scope: CoroutineScope, block: suspend () -> Unit) : this(15, scope, block)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Always starts with an empty map of saved values.
                return SavedStateHolder(first as k1.g_2, emptyMap(), second as k1.e_2)
            }
            1 -> {
                return ComponentRegistry.Builder.d(first as Fetcher.Factory<*>, second as t9.c_2)
            }
            2 -> {
                return AnimatedImageDecoder.a(first as AnimatedImageDecoder, second as kotlin.jvm.internal.w_2)
            }
            3 -> {
                return _encodersKt.e(first as FirebaseEncoder, second as ArrayList<*>)
            }
            4 -> {
                // Compares the new value with the current one and writes only when the b fields
                // fail z2.m0_2.b or the c fields differ. Equal values therefore cause no write to
                // state.
                val value = first as e3.x_2
                val state = second as w0.a1_2
                if (!z2.m0_2.b(value.b, (state.value as e3.x_2).b) || value.c != (state.value as e3.x_2).c) {
                    state.value = value
                }
                return Unit
            }
            5 -> {
                // When the holder is null, the incoming text is returned unchanged.
                val holder = first as o2_2?
                var text = second as z2.g_2
                if (holder != null) {
                    val transforms = holder.c
                    val result: z2.g_2?
                    if (transforms.isEmpty()) {
                        // With no transforms, the holder's current b is reused as is, without
                        // building a copy.
                        result = holder.b
                    } else {
                        // Each transform is run in list order on one builder seeded with holder.b.
                        // Later transforms see the edits of earlier ones, and the builder's b
                        // becomes the result.
                        val builder = e0.o1_2(holder.b)
                        val size = transforms.size
                        for (index in 0 until size) {
                            @Suppress("UNCHECKED_CAST")
                            (transforms[index] as (Any?) -> Any?).invoke(builder)
                        }
                        result = builder.b
                    }
                    // Stores the result back in the holder even when it is null. The null case
                    // still returns the caller's text.
                    holder.b = result
                    if (result != null) {
                        text = result
                    }
                }
                return text
            }
            6 -> {
                val annotation = first as z2.e_2
                val uriHandler = second as p2.w0_2
                val link = annotation.a as z2.m_2
                // Only links of type z2.l are handed to uriHandler; other link kinds do nothing.
                // An IllegalArgumentException from the handler is swallowed, so the branch still
                // returns Unit.
                if (link is z2.l) {
                    try {
                        uriHandler.a(link.a)
                    } catch (_: IllegalArgumentException) {
                    }
                }
                return Unit
            }
            7 -> {
                val serializer = first as ha.q_2
                val serialName = second as String
                val values: Array<Enum<*>> = serializer.a
                // Sizes the descriptor to the enum constant count. It then fills names in
                // declaration order, each with false in g and null in f.
                val descriptor: ha.h0_2 = ha.p_2(serialName, values.size)
                for (value in values) {
                    val name = value.name
                    // Each element moves d up by one before writing. The first constant lands at d
                    // + 1 of the descriptor's starting counter.
                    val index = descriptor.d + 1
                    descriptor.d = index
                    val names = descriptor.e
                    names[index] = name
                    descriptor.g[index] = false
                    descriptor.f[index] = null
                    // The last element builds the name-to-index lookup.
                    if (index == descriptor.c - 1) {
                        // Built once, when the written index reaches c - 1. For three constants,
                        // the map is filled on the third pass and covers every name in names,
                        // including any left unwritten.
                        val indices = HashMap<String, Int>()
                        val length = names.size
                        for (position in 0 until length) {
                            indices.put(names[position], position)
                        }
                        descriptor.h = indices
                    }
                }
                return descriptor
            }
            8 -> {
                @Suppress("UNCHECKED_CAST")
                (first as Ref.ObjectRef<Any?>).element = (second as () -> Any?).invoke()
                return Unit
            }
            9 -> {
                @Suppress("UNCHECKED_CAST")
                val packed = ra.d_2.A((first as l0.e_2).I((second as () -> Any?).invoke() as m2.x_2))
                return m3.j_2(packed)
            }
            10 -> {
                val owner = first as h0.d_2
                val value = second as h0.g_2
                // Passes value to the function held in owner.d and ignores its result.
                owner.d.invoke(value)
                return Unit
            }
            11 -> {
                val context = first as Context
                val classification = second as TextClassification
                val text = classification.text
                // Uses the text's hash as request code, or 0 when text is null.
                // FLAG_UPDATE_CURRENT makes a later intent with the same code replace the extras
                // of an earlier one.
                val activity = PendingIntent.getActivity(
                    context,
                    text?.hashCode() ?: 0,
                    classification.intent,
                    PendingIntent.FLAG_IMMUTABLE.or(PendingIntent.FLAG_UPDATE_CURRENT),
                )
                // From API 34 the send carries an options bundle, and a cancelled intent is logged
                // instead of thrown. Below 34 the plain send is used.
                if (Build.VERSION.SDK_INT >= 34) {
                    try {
                        activity.send(androidx.media3.datasource.e_2.b(ActivityOptions.makeBasic()).toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e("TextClassification", "error sending pendingIntent: $activity error: $e")
                    }
                } else {
                    activity.send()
                }
                return Unit
            }
            12 -> {
                val composer = (first as m1.f_2).a
                val table = composer.c
                // Each reader is closed in a finally block, so the table is released even when the
                // search or the trace throws.
                val reader = table.g()
                var location: m1.k_2? = null
                var group = 0
                // Finds the first group whose node or slot holds the target.
                try {
                    search@ while (group < table.b) {
                        // A group's node is checked before its slots. A match on the node records
                        // a null slot index.
                        if (reader.l(group)) {
                            val node = reader.n(group)
                            // Matches by identity, either the value itself or what a b2_2 wrapper
                            // returns from a().
                            if (node === second || (node as? b2_2)?.a() === second) {
                                location = m1.k_2(group, null)
                                break
                            }
                        }
                        val groups = reader.b
                        val start = z0.j_2.c(group, groups)
                        val next = group + 1
                        // The slot count is the next group's entry minus this group's start. For
                        // the last group, reader.e is used as the end instead.
                        val count = (if (next < reader.c) groups[next * 5 + 4] else reader.e) - start
                        var slot = 0
                        while (slot < count) {
                            val value = reader.h(group, slot)
                            if (value === second || (value as? b2_2)?.a() === second) {
                                location = m1.k_2(group, slot)
                                break@search
                            }
                            slot++
                        }
                        group = next
                    }
                } finally {
                    reader.c()
                }
                val list: List<*>
                if (location != null) {
                    val groupIndex = location.a
                    val slotIndex = location.b
                    val traceReader = table.g()
                    val trace: ArrayList<*>
                    try {
                        trace = ra.l.O(traceReader, groupIndex, slotIndex)
                    } finally {
                        traceReader.c()
                    }
                    // Joins the trace to composer.E(). When the target is not found, the result is
                    // an empty list, still paired with composer.C.
                    list = z8.l.m0(trace, composer.E())
                } else {
                    list = emptyList<Any?>()
                }
                return m1.a_2(list, composer.C)
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                (first as Channel<Float>).trySend(second as Float)
                return Unit
            }
            14 -> {
                val manager = first as p0.b1
                val size = ((second as w0.a1_2).value as m3.l).a
                val dragPosition = manager.i()
                // Both coordinates NaN: no position.
                var position = 9205357640488583168L
                if (dragPosition != null) {
                    val point = dragPosition.a
                    val text = manager.m()
                    if (text != null && text.b.length != 0) {
                        val handle = manager.q.value as e0.v0_2?
                        val which = if (handle == null) {
                            -1
                        } else {
                            // Maps the handle to 1, 2 or 3. A null handle gives -1, which leaves
                            // the position unset.
                            p0.d1_2.`$SwitchMap$e0$v0_2`[handle.ordinal]
                        }
                        if (which != -1) {
                            val raw: Long
                            // Cases 1 and 2 read the offset from the high 32 bits of
                            // manager.n().b, and case 3 reads the low 32 bits. Any other mapping
                            // throws.
                            if (which != 1 && which != 2) {
                                if (which != 3) {
                                    throw a7.u_2()
                                }
                                raw = manager.n().b and 0xffffffffL
                            } else {
                                raw = manager.n().b shr 32
                            }
                            val offset = raw.toInt()
                            val fieldState = manager.d
                            if (fieldState != null) {
                                val layout: m2_2? = fieldState.d()
                                if (layout != null) {
                                    val currentState = manager.d
                                    if (currentState != null) {
                                        val annotated = currentState.a.a
                                        if (annotated != null) {
                                            // The transformed offset is clamped into 0 to the text
                                            // length before the line is looked up.
                                            val index = n6.g_2.p(manager.b.b(offset), 0, annotated.b.length)
                                            val x = Float.fromBits((layout.d(point) shr 32).toInt())
                                            val textLayout = layout.a
                                            val paragraphs = textLayout.b
                                            val line = paragraphs.d(index)
                                            val lineLeft = textLayout.d(line)
                                            val lineRight = textLayout.e(line)
                                            // Clamps the pointer's x into the line's horizontal
                                            // span. Left and right may come in either order.
                                            val clampedX = n6.g_2.o(
                                                x,
                                                Math.min(lineLeft, lineRight),
                                                Math.max(lineLeft, lineRight),
                                            )
                                            // A zero size always keeps the position. Otherwise x
                                            // may lie at most half the integer width from the
                                            // clamped x. Example: line from 10 to 50, x of 60
                                            // gives 50, and width 30 gives 15. The gap of 10 is
                                            // within 15, so the position is kept.
                                            if (m3.l.a(size, 0L) ||
                                                !(Math.abs(x - clampedX) > (size shr 32).toInt() / 2)
                                            ) {
                                                val top = paragraphs.f(line)
                                                val centerY = (paragraphs.b(line) - top) / 2 + top
                                                // Packs the clamped x bits in the high 32 bits and
                                                // the line's vertical middle in the low 32 bits.
                                                position = (clampedX.toRawBits().toLong() shl 32) or
                                                    (centerY.toRawBits().toLong() and 0xffffffffL)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return t1.b_2(position)
            }
            15 -> {
                val scope = first as CoroutineScope
                @Suppress("UNCHECKED_CAST")
                val block = second as suspend () -> Unit
                // UNDISPATCHED runs block at once on the calling thread until its first
                // suspension, rather than queueing it on the scope's dispatcher.
                scope.launch(start = CoroutineStart.UNDISPATCHED) { block() }
                return Unit
            }
            16 -> {
                val node = first as r.o_2
                val scope = second as o2.h0_2
                // Replaces node.q each time, computed from node.d with the scope's size value,
                // layout direction and the scope itself.
                node.q = node.d.b(
                    scope.a_3.c(),
                    scope.layoutDirection,
                    scope,
                )
                return Unit
            }
            17 -> {
                @Suppress("UNCHECKED_CAST")
                (first as Ref.ObjectRef<Any?>).element = o2.k_2.h(second as r.j0_2, m2.d1_2.a)
                return Unit
            }
            18 -> {
                val controller = first as n2_2?
                (second as w0.a1_2).value = true
                if (controller != null) {
                    (controller as p2.p1_2).a()
                }
                return Unit
            }
            19 -> {
                @Suppress("UNCHECKED_CAST")
                (first as (String) -> Unit).invoke(second as String)
                return Unit
            }
            20 -> {
                @Suppress("UNCHECKED_CAST")
                (first as (Item) -> Unit).invoke((second as Item))
                return Unit
            }
            21 -> {
                return (first as v9.h_2).a(second as String)
            }
            22 -> {
                val holder = first as CounterHolder
                val callback = second as w0.t1_2
                // Calls back only when the counter reads exactly zero at this moment.
                if ((holder.counter as h1.a_2).get() == 0) {
                    callback.invoke()
                }
                return Unit
            }
            else -> {
                val set = first as m.k0_2
                val target = second as w0.p_2
                val elements = set.b
                val metadata = set.a
                // The last word walked is the second to last in metadata. A set with fewer than
                // two metadata words visits nothing.
                val lastIndex = metadata.size - 2
                // Walks the occupied slots of the hash set, eight control bytes per word.
                if (lastIndex >= 0) {
                    var index = 0
                    while (true) {
                        var slot = metadata[index]
                        // A word that fails this mask test is skipped whole, without looking at
                        // its bytes.
                        if ((slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                            // Gives 8 for every word before the last. For the last word, index -
                            // lastIndex is 0, whose inverse is -1, and the shift yields 1, so only
                            // 7 bytes are read.
                            val count = 8 - ((index - lastIndex).inv() ushr 31)
                            for (offset in 0 until count) {
                                // A low byte below 128 marks a filled slot. Its element sits at
                                // index times eight plus offset.
                                if ((0xffL and slot) < 128L) {
                                    target.z(elements[(index shl 3) + offset])
                                }
                                slot = slot shr 8
                            }
                            // Fewer than eight bytes means this was the last word, so the walk
                            // ends.
                            if (count != 8) {
                                return Unit
                            }
                        }
                        if (index == lastIndex) {
                            return Unit
                        }
                        index++
                    }
                }
                return Unit
            }
        }
    }
}
