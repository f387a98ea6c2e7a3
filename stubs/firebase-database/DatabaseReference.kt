// Stand-in for com.google.firebase.database.DatabaseReference: a path into the stand-in's JSON
// tree (see FirebaseDatabase.kt). Listeners are called on the main looper, after the call that
// adds them returns, as the real client does.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    path: String
) {
    private val keys = path.split('/').filter { it.isNotEmpty() }
    private val handler = Handler(Looper.getMainLooper())

    fun child(path: String): DatabaseReference =
        DatabaseReference(database, (keys + path).joinToString("/"))

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        // The listener is the token, so removeEventListener can drop a delivery still pending.
        handler.postAtTime({
            try {
                val value = synchronized(FirebaseDatabase::class.java) {
                    keys.fold<String, Any?>(database.readRoot()) { node, key ->
                        (node as? JSONObject)?.opt(key)
                    }
                }
                listener.onDataChange(DataSnapshot(toPlain(value)))
            } catch (e: Exception) {
                listener.onCancelled(DatabaseError(e.message ?: e.toString()))
            }
        }, listener, SystemClock.uptimeMillis())
    }

    fun removeEventListener(listener: ValueEventListener) {
        handler.removeCallbacksAndMessages(listener)
    }

    // Writes the value (a String, number, Boolean, Map or List of these) at this path; null
    // removes it. The returned task is complete once the tree is stored.
    fun setValue(value: Any?): Task<Void?> = try {
        synchronized(FirebaseDatabase::class.java) {
            val root = database.readRoot()
            var node = root
            for (key in keys.dropLast(1)) {
                node = node.optJSONObject(key) ?: JSONObject().also { node.put(key, it) }
            }
            if (value == null) node.remove(keys.last()) else node.put(keys.last(), toJson(value))
            database.writeRoot(root)
        }
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    private fun toJson(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is String, is Boolean, is Long, is Double -> value
        is Number -> if (value is Float) value.toDouble() else value.toLong()
        is Map<*, *> -> JSONObject().also { o -> value.forEach { (k, v) -> o.put(k.toString(), toJson(v)) } }
        is List<*> -> JSONArray().also { a -> value.forEach { a.put(toJson(it)) } }
        else -> throw IllegalArgumentException("Unsupported value: ${value::class.java.name}")
    }

    // The real client hands integers out as Long, fractions as Double, objects as Map and arrays
    // as List.
    private fun toPlain(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { toPlain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toPlain(value.get(it)) }
        is Int -> value.toLong()
        else -> value
    }
}
