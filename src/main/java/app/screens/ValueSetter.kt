package app.screens

import callbacks.Callback
import model.ChatMessage
import state.ConsumerSink

// Writes the callback argument into [target]; [kind] selects the argument type.
class ValueSetter(
    val target: ConsumerSink,
    val kind: Int,
) : Callback {
    override fun invoke(v: Any?): Any? {
        // A null or mismatched argument fails the cast and throws, so nothing is written to
        // target.
        when (kind) {
            // 0: String value
            0 -> target.setValue(v as String)
            // otherwise: ChatMessage value
            else -> target.setValue(v as ChatMessage)
        }
        return Unit
    }
}
