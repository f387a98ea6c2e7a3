// Stand-in for com.google.firebase.auth.FirebaseUser: the account named by the Google ID token
// that the stand-in FirebaseAuth signed in with (see FirebaseAuth.kt).
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String, val email: String?)
