// Stand-in for com.google.firebase.auth.AuthCredential: the Google ID token that the stand-in
// FirebaseAuth signs in with (see FirebaseAuth.kt).
package com.google.firebase.auth

class AuthCredential internal constructor(internal val idToken: String?)
