/*
 * Wraps a no-argument function so its Number result is read as a Float; equality and hash come
 * from the wrapped function, so two wrappers of one function match.
 */
package app.ui2

import kotlin.jvm.internal.FunctionAdapter

class FloatFunctionWrapper(val function: () -> Any?) : FunctionAdapter {

    fun invokeAsFloat(): Float {
        return (function() as Number).toFloat()
    }

    override fun equals(other: Any?): Boolean {
        if (other is FloatFunctionWrapper) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
