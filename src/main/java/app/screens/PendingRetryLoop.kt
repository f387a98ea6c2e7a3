package app.screens

import app.chat2.ChatUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import w0.a1_2

// Scrolls the list to its last item, counting one extra item while the boolean state is set.
class PendingRetryLoop(
    @JvmField val state: ChatUiState,
    @JvmField val networkConnectivityExists: Boolean,
    @JvmField val listState: z.r_2,
    @JvmField val retryCharges: a1_2,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // For example, 3 pending messages with the flag set give 4 items, and the list scrolls to
        // index 3.
        val totalCount = state.messages.size + (if (retryCharges.getValue() as Boolean) 1 else 0)
        if (totalCount <= 0) {
            return
        }
        try {
            if (networkConnectivityExists) {
                // The short wait happens only when connectivity exists.
                delay(150L)
            }
            listState.f(totalCount - 1)
        } catch (e: Exception) {
        }
    }
}
