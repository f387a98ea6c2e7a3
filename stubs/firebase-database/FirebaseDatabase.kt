// Stand-in for com.google.firebase.database (firebase-database is not served on Maven Central):
// a small in-process store of one JSON tree. When the system property `firebase.database.file`
// names a file, that file is the tree (read on every read, rewritten on every write; a missing
// file is an empty tree); otherwise the tree lives in memory for the process.
package com.google.firebase.database

import java.io.File
import org.json.JSONObject

class FirebaseDatabase private constructor() {
    private val memoryRoot = JSONObject()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, path)

    // Reads the whole tree; callers hold the class lock around read-modify-write.
    internal fun readRoot(): JSONObject {
        val file = storeFile() ?: return memoryRoot
        return if (file.exists()) JSONObject(file.readText()) else JSONObject()
    }

    internal fun writeRoot(root: JSONObject) {
        storeFile()?.writeText(root.toString(2))
    }

    private fun storeFile(): File? = System.getProperty(FILE_PROPERTY)?.let { File(it) }

    companion object {
        const val FILE_PROPERTY = "firebase.database.file"
        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = shared
    }
}
