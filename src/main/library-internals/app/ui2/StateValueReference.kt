/*
 * A property reference whose get and invoke both return the current value of its receiver cast to
 * a1_2; computeReflected returns the reference itself.
 */
package app.ui2

import kotlin.jvm.internal.b0_2
import w0.a1_2

class StateValueReference(
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : kotlin.jvm.internal.o_2(

    receiver,
    owner,
    name,
    signature,
    flags),
    t9.h_2 {

    override fun computeReflected(): t9.b_2 {
        b0_2.a.javaClass
        return this
    }

    override fun get(): Any? {
        return (receiver as a1_2).value
    }

    override fun invoke(): Any? {
        return get()
    }
}
