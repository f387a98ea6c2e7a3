package com.google.firebase.database
// TEMP firebase-database stand-in: just the members MultiBodyCoroutine kind 13 names, so it compiles until the real
// stand-in (stubs/firebase-database) lands in main; drop this file at that merge. It never returns data.
class DataSnapshot { fun getValue(): Any? = null }
class DatabaseError { val message: String = "" }
interface ValueEventListener { fun onDataChange(snapshot: DataSnapshot); fun onCancelled(error: DatabaseError) }
class DatabaseReference { fun addListenerForSingleValueEvent(l: ValueEventListener) {}; fun removeEventListener(l: ValueEventListener) {} }
class FirebaseDatabase { fun getReference(p: String) = DatabaseReference(); companion object { @JvmStatic fun getInstance() = FirebaseDatabase() } }
