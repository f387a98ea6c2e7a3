// Stand-in for com.google.firebase.database.DatabaseError: why a read of the stand-in's JSON
// tree failed (see FirebaseDatabase.kt).
package com.google.firebase.database

class DatabaseError internal constructor(val message: String)
