package app.chat

/** Registers the user's phone number with the signed-in account. */
class AuthRepository {
    /**
     * Saves phone for the account that email and uid name (the stored kinds 0 and 2).
     * GAP: the body goes through Firebase and comes with the phone-step issue, once the
     * firebase stand-ins are in stubs/.
     */
    suspend fun authenticate(phone: String, email: String?, uid: String?): Result<Unit> =
        TODO("authenticate(phone, email, uid) through Firebase: comes with the phone-step issue")
}
