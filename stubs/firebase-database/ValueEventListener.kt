// Stand-in for com.google.firebase.database.ValueEventListener: the callback of a read of the
// stand-in's JSON tree (see FirebaseDatabase.kt).
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
