// Stand-in for com.google.firebase.database.DataSnapshot: the value read at a path of the
// stand-in's JSON tree (see FirebaseDatabase.kt); null when nothing is stored there.
package com.google.firebase.database

class DataSnapshot internal constructor(private val value: Any?) {
    fun getValue(): Any? = value
}
