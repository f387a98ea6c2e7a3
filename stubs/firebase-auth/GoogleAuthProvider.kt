// Stand-in for com.google.firebase.auth.GoogleAuthProvider: wraps a Google ID token for the
// stand-in FirebaseAuth (see FirebaseAuth.kt).
package com.google.firebase.auth

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}
