/*
 * Turns one single-argument function object into seven different callbacks, selected by kind, each
 * acting on receiver. One callback turns key presses into text edits or editing operations. Others
 * start coroutines on a receiver's scope: for a new value, for each occupied entry of a table
 * before the table is cleared, and for onboarding input after it has been logged. The last
 * callback hands text to a TextSubmitter. Kind 0 returns whether the key event was consumed; the
 * other kinds return y8.x_2.a.
 */
package app.ai

import android.view.KeyCharacterMap
import android.view.KeyEvent
import input.TextSubmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import onboarding.OnboardingViewModel

/**
 * Set aside whole: the compiled method-reference dispatcher. Its app kinds 4 and 5 are
 * OnboardingViewModel.onPhoneSubmitted and onFirstNameSubmitted, which callers reference directly.
 * A single function object serves every callback, chosen by kind. Each kind casts receiver and p1
 * to its own type, and a mismatch throws ClassCastException.
 */
class ActionDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : kotlin.jvm.internal.j_2(arity, receiver, owner, name, signature, flags), m9.c_2 {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val event = (p1 as g2.b_2).a
                val vm = receiver as e0.w1_2
                val undoState = vm.f
                val editable = vm.d
                // consumed starts as true, and each path that does not handle the event sets it to
                // false.
                var consumed = true

                // Key produces a character -> commit it as text
                val textToSet = when {
                    // Only key-down events can produce text; key-up events fall through to the
                    // operation path below.
                    event.action != KeyEvent.ACTION_DOWN -> null
                    Character.isISOControl(event.unicodeChar) -> null
                    else -> {
                        val charKey = event.unicodeChar
                        // A key flagged as a combining accent produces no text of its own. Its
                        // accent is stored in vm.i.a so it can be merged with the next printable
                        // key.
                        if ((charKey and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                            vm.i.a = charKey and KeyCharacterMap.COMBINING_ACCENT_MASK
                            null
                        } else {
                            // Try to combine it with the previous key press.
                            val combiningAccent = vm.i.a
                            if (combiningAccent != null) {
                                vm.i.a = null
                                // getDeadChar returns 0 when the accent and the key do not
                                // combine. In that case the plain key is used and the stored
                                // accent is dropped, because vm.i.a was cleared just above.
                                val combined = KeyCharacterMap.getDeadChar(combiningAccent, charKey)
                                if (combined != 0) combined else charKey
                            } else {
                                charKey
                            }
                        }
                    }
                }?.let { e3.a_2(StringBuilder().appendCodePoint(it).toString(), 1) }

                if (textToSet != null) {
                    // Text on a field that cannot be edited is not consumed, so the event can
                    // reach other handlers.
                    if (editable) {
                        vm.a(a.a_2.A(textToSet))
                        // undoState.a is cleared only after the text has been applied through
                        // vm.a.
                        undoState.a = null
                    } else {
                        consumed = false
                    }
                } else if (g2.d_2.c(event) == 2) {
                    // Fall back to key press
                    val op = vm.j.a(event)
                    // An operation whose a flag is set runs only when the field is editable; other
                    // operations also run on fields that cannot be edited.
                    if (op != null && (!op.a || editable)) {
                        // The flag starts as true and goes to e0.n_2, which may change it while
                        // the operation runs. Its final value becomes the result.
                        val keyEventHandled = kotlin.jvm.internal.w_2()
                        keyEventHandled.a = true
                        val applyOperation = e0.n_2(op, vm, keyEventHandled, 4)
                        val oldState = vm.c
                        // The operation changes this copy built from the old state, so the old
                        // state stays available for the comparison below.
                        val selection = p0.r0(oldState, vm.g, vm.a.d(), undoState)
                        applyOperation.invoke(selection)

                        // If the value changed, report the new value
                        if (!z2.m0_2.b(selection.f, oldState.b) || selection.g != oldState.a) {
                            vm.k.invoke(e3.x_2.a(oldState, selection.g, selection.f, 4))
                        }

                        // vm.h can be null, in which case this step is skipped.
                        vm.h?.e = true
                        consumed = keyEventHandled.a
                    } else {
                        consumed = false
                    }
                } else {
                    consumed = false
                }
                consumed
            }

            1 -> {
                val newValue = (p1 as t1.b_2).a
                val vm = receiver as k0.g_2
                // If o2.k_2.h finds no l0.f_2, nothing is launched and the new value is dropped.
                val appField = o2.k_2.h(vm, l0.g_2.a) as l0.f_2?
                if (appField != null) {
                    // The previous value is captured before the launch, while newValue is still
                    // not applied.
                    val previousValue = k0.f_2(vm, newValue)
                    vm.coroutineScope.launch(
                        block = e0.b2_2(vm, newValue, appField, previousValue, null)
                            as suspend CoroutineScope.() -> Unit,
                    )
                }
                y8.x_2.a
            }

            2 -> {
                val newState = p1 as m9.c_2
                (receiver as g0.a_2).b.a(newState)
                y8.x_2.a
            }

            3 -> {
                val capable = p1 as Boolean
                val vm = receiver as r.g_2

                val tableWriteIndex = vm.x
                // When capable is true, only F0 runs; the table and vm.z are left as they are.
                if (capable) {
                    vm.F0()
                } else {
                    if (vm.c != null) {
                        val releasedEntries = tableWriteIndex.c
                        val refCountBits = tableWriteIndex.a
                        // Each long in the array holds metadata for eight slots. With fewer than
                        // two longs, lastIndex is negative and the scan is skipped.
                        val lastIndex = refCountBits.size - 2
                        if (lastIndex >= 0) {
                            var indexOfLong = 0
                            while (true) {
                                var entryMetadata = refCountBits[indexOfLong]
                                // Only groups with at least one occupied slot are visited
                                if ((((entryMetadata.inv() shl 7) and entryMetadata) and -9187201950435737472L) != -9187201950435737472L) {
                                    // This gives 8 slots for every long before the last and 7 for
                                    // the last one. With lastIndex = 2, indexes 0 and 1 give 8 -
                                    // ((i - 2).inv() ushr 31) = 8 - 0, while index 2 gives
                                    // (0).inv() = -1, ushr 31 = 1, so 7.
                                    val unused = 8 - (indexOfLong - lastIndex).inv().ushr(31)
                                    repeat(unused) {
                                        val slotIndexInOneLong = it
                                        // A slot is taken as filled when the high bit of its low
                                        // byte is clear (a value below 128). Only then is the
                                        // matching entry of c read and a coroutine launched with
                                        // flag 0.
                                        if ((0xffL and entryMetadata) < 128L) {
                                            val indexInEntries = (indexOfLong shl 3) + slotIndexInOneLong
                                            val event = releasedEntries[indexInEntries] as v.k_2
                                            vm.coroutineScope.launch(
                                                block = r.e_2(vm, event, null, 0)
                                                    as suspend CoroutineScope.() -> Unit,
                                            )
                                        }

                                        // Each metadata byte describes one slot
                                        entryMetadata = entryMetadata shr 8
                                    }

                                    // Only the last long has a count other than 8, so the loop
                                    // ends after it has been scanned.
                                    if (unused != 8) {
                                        break
                                    }
                                }
                                if (indexOfLong == lastIndex) break
                                indexOfLong += 1
                            }
                        }

                        // vm.z is launched with flag 1, while the table entries use flag 0.
                        val sizeEntry = vm.z
                        if (sizeEntry != null) {
                            vm.coroutineScope.launch(
                                block = r.e_2(vm, sizeEntry, null, 1)
                                    as suspend CoroutineScope.() -> Unit,
                            )
                        }
                    }

                    // The table and vm.z are cleared only after their entries have been passed to
                    // the launched coroutines. Clearing them first would leave nothing to launch.
                    // This clearing also runs when vm.c is null.
                    tableWriteIndex.a()
                    vm.z = null
                    vm.G0()
                }
                y8.x_2.a
            }

            4 -> {
                // The number is printed before the coroutine is started on the scope that
                // androidx.lifecycle.u0_2.i returns for vm.
                val phone = p1 as String
                val vm = receiver as OnboardingViewModel
                println("OnboardingViewModel: onPhoneSubmitted called with: $phone")
                androidx.lifecycle.u0_2.i(vm).launch(
                    block = b0.g_2(vm, phone, null, 3) as suspend CoroutineScope.() -> Unit,
                )
                y8.x_2.a
            }

            5 -> {
                // The value is named phone here but is logged as the name.
                val phone = p1 as String
                val vm = receiver as OnboardingViewModel
                println("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
                println("\u2551 OnboardingViewModel: onFirstNameSubmitted() called    \u2551")
                println("\u2551 Name: '$phone'")
                // The state is printed before the launch, so the log shows it as it was before the
                // launched block could change it.
                println(o.a_2.k(vm.uiState.value, "\u2551 Previous state: "))
                println("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")
                androidx.lifecycle.u0_2.i(vm).launch(
                    block = a8.a_2(vm, phone, null, 6) as suspend CoroutineScope.() -> Unit,
                )
                y8.x_2.a
            }

            else -> {
                // Any kind other than 0 to 5 casts receiver to TextSubmitter and passes the text
                // to it as it is.
                val text = p1 as String
                (receiver as TextSubmitter).submit(text)
                y8.x_2.a
            }
        }
    }
}
