/*
 * Holds one value that is null, a single Observer, or an ObjectScatterSet of observers, and
 * switches between these forms as add and remove are called. get and current both return the raw
 * value, so callers see whichever form is held at that moment. A lone observer is stored without a
 * set, so no set is allocated until a second distinct observer arrives. The companion instead
 * wraps an accessibility RangeInfo as the held value.
 */
package app.listeners

import android.view.accessibility.AccessibilityNodeInfo
import holders.ValueHolder
import observers.Observer
import scatter.ObjectScatterSet
import suppliers.Supplier
import java.util.NoSuchElementException

class ObserverHolder() : ValueHolder, Supplier {
    var value: Any? = null

    constructor(value: Any?) : this() {
        this.value = value
    }

    companion object {
        // Wraps a float-typed accessibility range
        @JvmStatic
        fun ofRange(min: Float, max: Float, current: Float): ObserverHolder {
            return ObserverHolder(AccessibilityNodeInfo.RangeInfo.obtain(1, min, max, current))
        }
    }

    override fun get(): Any? {
        return value
    }

    fun add(observer: Observer) {
        val currentValue = value
        if (currentValue == null) {
            // The first observer is stored directly, and no set is allocated.
            value = observer
        } else if (currentValue is ObjectScatterSet<*>) {
            (currentValue as? ObjectScatterSet<Any?>)?.add(observer)
        } else if (currentValue != observer) {
            // A second, distinct observer turns the value into a set of capacity 2 holding both,
            // while adding the same lone observer again changes nothing.
            val set = ObjectScatterSet<Any?>(2)
            set.addElement(currentValue as Observer)
            set.addElement(observer)
            value = set
        }
    }

    fun remove(observer: Observer) {
        // Equality decides whether the lone observer is the one being removed, and a different
        // lone observer is left in place.
        if (value == observer) {
            value = null
        } else if (value is ObjectScatterSet<*>) {
            (value as? ObjectScatterSet<Any?>)?.remove(observer)
            // After removal, size 0 becomes null and size 1 collapses to its element, so the set
            // form lasts only while it holds two or more observers.
            when ((value as? ObjectScatterSet<Any?>)?.size) {
                0 -> value = null
                1 -> {
                    // Collapse the set back to its single remaining element
                    val set = value as ObjectScatterSet<Any?>
                    val elements = set.elements
                    val metadata = set.metadata
                    // Each metadata Long packs eight one-byte slot flags, and the final word is
                    // left out of the scan.
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var index = 0
                        while (true) {
                            var slot = metadata[index]
                            // Only scan groups that hold at least one full slot
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // While index < lastIndex, index - lastIndex is negative, its
                                // inverse is non-negative and the shift gives 0, so 8 slots are
                                // checked; at index == lastIndex the inverse of 0 is -1, the shift
                                // gives 1, and only 7 are checked.
                                val slotCount = 8 - ((index - lastIndex).inv() ushr 31)
                                for (j in 0 until slotCount) {
                                    // A byte below 128 has its high bit clear and marks a full
                                    // slot; its element sits at group times 8 plus byte position,
                                    // so group 2, byte 3 gives 19.
                                    if ((slot and 0xffL) < 128L) {
                                        value = elements[(index shl 3) + j]
                                        return
                                    }
                                    slot = slot shr 8
                                }
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (index == lastIndex) {
                                break
                            }
                            index++
                        }
                    }
                    // This is reached only when the scan finds no full slot although the size was
                    // 1.
                    throw NoSuchElementException("The ScatterSet is empty")
                }
            }
        }
    }

    override fun current(): Any? = value
}
