/*
 * Cancellation handler contract, with a wrapper that forwards the throwable to a user Callback.
 */
package kotlinx.coroutines;

import functions.Callback;

public interface CancelHandler extends NotCompleted {
    void invoke(Throwable th);

    public static final class UserSupplied implements CancelHandler {
        private final Callback handler;

        public UserSupplied(Callback callback) {
            this.handler = callback;
        }

        @Override // kotlinx.coroutines.CancelHandler
        public void invoke(Throwable th) {
            this.handler.invoke(th);
        }

        @Override
        public String toString() {
            // The debug form shows the wrapped handler's simple class name and this wrapper's hex
            // address.
            return "CancelHandler.UserSupplied[" + DebugStringsKt.getClassSimpleName(this.handler) + "@" + DebugStringsKt.getHexAddress(this) + "]";
        }
    }
}
