package app.chat

import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

/** Registers the user's phone number with the signed-in account. */
class AuthRepository {
    /**
     * Saves phone for the account that email and uid name (the stored kinds 0 and 2): the record
     * users/<uid> in the Realtime Database. A failed write comes back as a failure.
     */
    suspend fun authenticate(phone: String, email: String?, uid: String?): Result<Unit> = runCatching {
        FirebaseDatabase.getInstance().getReference("users").child(checkNotNull(uid) { "Not signed in" })
            .setValue(mapOf("phone" to phone, "email" to email)).await()
        Unit
    }
}
