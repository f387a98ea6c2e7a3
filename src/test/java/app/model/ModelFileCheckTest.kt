/*
 * Checks the app's model file rules in its files directory: a file counts as valid only with the
 * GGUF magic at its start and a length in the accepted range, and committing moves a partial
 * download over the model file. Sparse files give these gigabyte lengths without writing the data.
 */
package app.model

import android.content.Context
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelFileCheckTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val models = File(context.filesDir, "models")

    // A sparse file of the given length whose first bytes are the given header.
    private fun sparse(name: String, length: Long, header: ByteArray) = File(models.apply { mkdirs() }, name).also {
        // Writing the header and then setting the length extends the file with a hole, so 2.15 GB
        // costs almost no disk; reusing a name overwrites the header and resets the length.
        RandomAccessFile(it, "rw").use { f -> f.write(header); f.setLength(length) }
    }

    private fun <T> run(block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T = runBlocking { block() }

    @Test
    fun modelFileNeedsTheGgufMagicAndASizeInRange() {
        val gguf = "GGUF".toByteArray()
        sparse("Girlfriend_3B_Q4_K_M.gguf", 2_150_000_000L, gguf)
        assertTrue(run(ModelFileCheck.isModelFileValid(context)))

        sparse("Girlfriend_3B_Q4_K_M.gguf", 2_150_000_000L, "GGML".toByteArray())
        assertFalse(run(ModelFileCheck.isModelFileValid(context)))

        sparse("Girlfriend_3B_Q4_K_M.gguf", 2_400_000_000L, gguf)
        // The right magic with a 2.4 GB length fails: the size alone can make the file invalid.
        assertFalse(run(ModelFileCheck.isModelFileValid(context)))
    }

    @Test
    fun commitRenamesThePartialDownloadOverTheModelFile() {
        // With no part file on disk, the commit reports false.
        assertFalse(run(ModelFileCheck.commitPartFile(context)))
        sparse("Girlfriend_3B_Q4_K_M.gguf", 10, "OLD!".toByteArray())
        sparse("Girlfriend_3B_Q4_K_M.gguf.part", 2_100_000_000L, "GGUF".toByteArray())
        assertEquals(2_100_000_000L, run(ModelFileCheck.partFileSize(context)))

        assertTrue(run(ModelFileCheck.commitPartFile(context)))
        assertEquals(0L, run(ModelFileCheck.partFileSize(context)))
        assertTrue(run(ModelFileCheck.isModelFileValid(context)))
    }
}
