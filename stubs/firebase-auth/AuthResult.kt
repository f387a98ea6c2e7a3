// Stand-in for com.google.firebase.auth.AuthResult: the user that the stand-in FirebaseAuth
// signed in (see FirebaseAuth.kt).
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
