/*
 * Acts as one single-argument function that runs a side effect chosen by kind, using the two
 * values captured at construction as primary and secondary. invoke casts these and its argument to
 * what each case expects. Most cases return Unit through the final return; the media, view and
 * else cases return a new object instead.
 */
package app.ui2

import app.dispatch.h1_2
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import java.util.concurrent.CancellationException
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.channels.SendChannel
import m.k0_2
import m2.e1_2
import m2.f1_2
import w0.a1_2
import w0.b0_2
import w0.u0_2
import w0.v1_2
import w0.x0_2
import w0.y1_2
import x.m1_2
import x.q0
import x.t0_2

class EffectAction(
    val kind: Int,
    val primary: Any?,
    val secondary: Any?) : (Any?) -> Any? {

    constructor(owner: t0.v1_2, scale: () -> Any?, state: a1_2) : this(0, scale, state)

    override fun invoke(o: Any?): Any? {
        when(kind) {
            0 -> {
                val scale = ((primary as () -> Any?).invoke() as Number).toFloat()
                val state = secondary as a1_2
                val offset = o as t1.e_2
                // The Long holds two Float bit patterns, X in the high 32 bits and Y in the low
                // 32. With scale 2 and an offset of (3, 4), the new pair is (6, 8).
                val scaledX = Float.fromBits((offset.a shr 32).toInt()) * scale
                val scaledY = Float.fromBits((offset.a and 0xffffffffL).toInt()) * scale
                // The state is written only when either scaled coordinate differs from the stored
                // pair, so an unchanged result causes no write.
                if (Float.fromBits(((state.value as t1.e_2).a shr 32).toInt()) != scaledX ||
                    Float.fromBits(((state.value as t1.e_2).a and 0xffffffffL).toInt()) != scaledY
                ) {
                    // Repacks the raw bits; the mask keeps a negative Y from spreading its sign
                    // into the X half.
                    val packed = (scaledX.toRawBits().toLong() shl 32) or (scaledY.toRawBits().toLong() and 0xffffffffL)
                    state.value = t1.e_2(packed)
                }
            }
            1 -> {
                val context = primary as Context
                val lifecycleOwner = secondary as androidx.lifecycle.v_2
                (o as b0_2)
                val mediaPlayer = MediaPlayer()
                // A missing asset or a setup failure is only printed; the player is still
                // registered and returned, unprepared.
                try {
                    val descriptor = context.assets.openFd("bgm.mp3")
                    mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
                    descriptor.close()
                    mediaPlayer.prepare()
                    mediaPlayer.isLooping = true
                    mediaPlayer.setVolume(0.2f, 0.2f)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val observer = c5.a_2(mediaPlayer, 1)
                // Registers the observer, built around the same player, with the lifecycle before
                // returning; the returned k1.d_2 gets the owner, observer and player together.
                lifecycleOwner.lifecycle.a(observer)
                return k1.d_2(lifecycleOwner, observer, mediaPlayer, 1)
            }
            2 -> {
                val channel = secondary as SendChannel<*>
                (primary as x0_2).c.add(u0_2(channel, o))
            }
            3 -> {
                val keys = primary as Set<*>
                val callbacks = secondary as x0_2
                if (keys.contains(o)) {
                    val channelsByKey = callbacks.b
                    val affectedChannels = callbacks.d
                    // The value g returns from b is either a k0_2 of several channels or a single
                    // SendChannel, and each channel found is passed to d.a.
                    val removed = channelsByKey.g(o)
                    if (removed != null) {
                        if (removed is k0_2) {
                            // Visits every occupied slot of the set's metadata groups.
                            val elements = removed.b
                            val metadata = removed.a
                            // lastIndex is the size minus 2, so a metadata array with fewer than
                            // two entries is not scanned at all.
                            val lastIndex = metadata.size - 2
                            if (lastIndex >= 0) {
                                var group = 0
                                while (true) {
                                    var slots = metadata[group]
                                    if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                        // Groups before lastIndex scan 8 slots. At group equal to
                                        // lastIndex the expression gives 7: group - lastIndex is
                                        // 0, its inverse is -1, and -1 ushr 31 is 1.
                                        val count = 8 - ((group - lastIndex).inv() ushr 31)
                                        for (slot in 0 until count) {
                                            // A low byte below 128 marks an occupied slot;
                                            // shifting by 8 brings the next slot's byte down.
                                            if ((slots and 0xffL) < 128L) {
                                                affectedChannels.a(elements[(group shl 3) + slot] as SendChannel<*>)
                                            }
                                            slots = slots shr 8
                                        }
                                        if (count != 8) {
                                            break
                                        }
                                    }
                                    if (group == lastIndex) {
                                        break
                                    }
                                    group++
                                }
                            }
                        } else {
                            affectedChannels.a(removed as SendChannel<*>)
                        }
                    }
                }
            }
            4 -> {
                (primary as w0.p_2).z(o)
                (secondary as k0_2?)?.a(o)
            }
            5 -> {
                val job = primary as y1_2
                var cause = secondary as Throwable?
                var error = o as Throwable?
                synchronized(job.c) {
                    if (cause != null) {
                        if (error != null) {
                            // A CancellationException argument is dropped; any other error is
                            // handed to b_2.g together with the existing cause.
                            if (error is CancellationException) {
                                error = null
                            }
                            if (error != null) {
                                android.support.v4.media.session.b_2.g(cause, error)
                            }
                        }
                    } else {
                        cause = null
                    }
                    job.e = cause
                    job.u.value = v1_2.ShutDown
                }
            }
            6 -> {
                (o as e1_2)
                val placeable = secondary as f1_2
                val offsetNode = primary as q0
                // Flag c chooses e1_2.k over e1_2.i; both get the placeable and the a and b
                // offsets converted through o.f0.
                if (offsetNode.c) e1_2.k(o, placeable, o.f0(offsetNode.a), o.f0(offsetNode.b))
                else e1_2.i(o, placeable, o.f0(offsetNode.a), o.f0(offsetNode.b))
            }
            7 -> {
                (o as e1_2)
                val placeable = secondary as f1_2
                val offsetNode = primary as t0_2
                // Same as the previous case, but the flag is e, read from a t0_2.
                if (offsetNode.e) e1_2.k(o, placeable, o.f0(offsetNode.a), o.f0(offsetNode.b))
                else e1_2.i(o, placeable, o.f0(offsetNode.a), o.f0(offsetNode.b))
            }
            8 -> {
                (o as b0_2)
                val view = secondary as View
                val owner = primary as m1_2
                owner.a(view)
                return h1_2(7, owner, view)
            }
            else -> {
                return HandlerContext.o(primary as HandlerContext, secondary as androidx.media3.common.n_2, o as Throwable?)
            }
        }
        return Unit
    }
}
