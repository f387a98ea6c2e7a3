/*
 * Tracks a downloaded model file in a models folder under the app's files directory. A partial
 * file grows during download, then is renamed over the final file, which counts as valid only if
 * its size is in range and its first four bytes match. Each check returns a suspend lambda on
 * CoroutineScope, so no disk access happens until the caller invokes it.
 */
package app.model

import android.content.Context
import android.os.StatFs
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope

object ModelFileCheck {

    private const val PART_FILE_NAME = "Girlfriend_3B_Q4_K_M.gguf.part"
    private const val FINAL_FILE_NAME = "Girlfriend_3B_Q4_K_M.gguf"
    private const val MODELS_DIR_NAME = "models"
    private const val MIN_SIZE_BYTES   = 2_000_000_000L  // 2 GB lower bound
    private const val MAX_SIZE_BYTES   = 2_300_000_000L  // 2.3 GB upper bound
    /**
     * Lies inside the MIN_SIZE_BYTES..MAX_SIZE_BYTES window and is the base for the free-space
     * threshold below.
     */
    const val EXPECTED_SIZE_BYTES = 2_150_000_000L
    /**
     * Multiplies as a Double, then truncates: 2,150,000,000 × 1.2 = 2,580,000,000 bytes.
     */
    private const val MIN_FREE_BYTES   = (EXPECTED_SIZE_BYTES * 1.2).toLong() // 20 % headroom

    // Models directory inside the app's files dir, created when missing
    private fun modelsDir(context: Context): File {
        val dir = File(context.filesDir, MODELS_DIR_NAME)
        if (!dir.exists()) {
            // The mkdirs result is not checked, so a missing directory shows up only when later
            // file operations fail.
            dir.mkdirs()
        }
        return dir
    }

    // Removes a leftover partial download; true when no partial file remains
    fun deletePartFile(context: Context): suspend CoroutineScope.() -> Boolean = {
        try {
            val partFile = File(modelsDir(context), PART_FILE_NAME)
            // Returns delete()'s own result, so a file that cannot be removed gives false; an
            // absent file counts as success.
            if (partFile.exists()) partFile.delete() else true
        } catch (e: Exception) {
            false
        }
    }

    // Replaces the final model file with the finished partial download
    fun commitPartFile(context: Context): suspend CoroutineScope.() -> Boolean = {
        try {
            val partFile = File(modelsDir(context), PART_FILE_NAME)
            val modelFile = File(modelsDir(context), FINAL_FILE_NAME)
            // With no partial file there is nothing to commit, and any existing final file stays
            // untouched.
            if (!partFile.exists()) {
                false
            } else {
                if (modelFile.exists()) {
                    // The old model is removed before the rename, so if renameTo then fails, no
                    // final file remains and the result is false.
                    modelFile.delete()
                }
                partFile.renameTo(modelFile)
            }
        } catch (e: Exception) {
            false
        }
    }

    // Bytes already downloaded into the partial file, 0 when there is none
    fun partFileSize(context: Context): suspend CoroutineScope.() -> Long = {
        try {
            val partFile = File(modelsDir(context), PART_FILE_NAME)
            if (partFile.exists()) partFile.length() else 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * There is no try/catch here, so a StatFs failure propagates to whoever runs the lambda. The
     * available bytes are compared against 2,580,000,000.
     */
    fun hasEnoughFreeSpace(context: Context): suspend CoroutineScope.() -> Boolean = {
        val stat = StatFs(modelsDir(context).absolutePath)
        stat.availableBlocksLong * stat.blockSizeLong >= MIN_FREE_BYTES
    }

    fun isModelFileValid(context: Context): suspend CoroutineScope.() -> Boolean = {
        try {
            val modelFile = File(modelsDir(context), FINAL_FILE_NAME)
            if (!modelFile.exists()) {
                false
            } else {
                val length = modelFile.length()
                // Both bounds are inclusive: 2,150,000,000 passes, while 1,999,999,999 and
                // 2,300,000,001 fail.
                if (length < MIN_SIZE_BYTES || length > MAX_SIZE_BYTES) {
                    false
                } else {
                    // The first four bytes must match the expected file magic
                    FileInputStream(modelFile).use { stream ->
                        val header = ByteArray(4)
                        // A single read that returns fewer than 4 bytes counts as invalid, and
                        // contentEquals runs only after a full read.
                        stream.read(header) == 4 && header.contentEquals(ModelFileHeader.MAGIC)
                    }
                }
            }
        } catch (e: Exception) {
            false
        }
    }
}
