// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served on Maven
// Central). A sign-in service is not rebuilt: a Google ID token signs in as the user it names.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Base64
import org.json.JSONObject

class FirebaseAuth private constructor() {

    // The token is a JWT: its middle part is base64url JSON whose `sub` is the account's id and
    // whose `email` is its address. The signature is not checked.
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = try {
        val payload = credential.idToken!!.split('.')[1]
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(payload.trimEnd('='))))
        val uid = claims.getString("sub")
        val email = if (claims.has("email")) claims.getString("email") else null
        Tasks.forResult(AuthResult(FirebaseUser(uid, email)))
    } catch (e: Exception) {
        Tasks.forException(IllegalArgumentException("The supplied auth credential is malformed", e))
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
