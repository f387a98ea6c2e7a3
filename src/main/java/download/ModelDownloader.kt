/*
 * Downloads one file over HTTP with OkHttp into outputPath, continuing a partial file from its
 * current length with a Range request. downloadModel stores the in-flight Call in currentCall so
 * that close() can cancel it, and clears it when done. Progress goes to onProgress as bytes on
 * disk and the total: once at the start, at most every 500 ms while reading, and once at the end.
 * The result holds outputPath on success; a bad status or a short transfer gives a failure, and a
 * cancelled coroutine gets a CancellationException instead.
 */
package download

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The model file's HTTP download for ModelDownloadService: resumes a partial file with a Range
 * request and reports the bytes on disk and the total through onProgress.
 */
class ModelDownloader(private val client: OkHttpClient) {

    @Volatile
    private var currentCall: Call? = null

    /**
     * Must be called from a coroutine, because it checks coroutineContext.isActive. It blocks its
     * thread in execute() and read(), and returns only after the whole body has been read or the
     * transfer has stopped.
     */
    suspend fun downloadModel(
        modelUrl: String,
        outputPath: String,
        onProgress: (Long, Long) -> Unit
    ): Result<String> {
        return try {
            val file = File(outputPath)
            // A missing file gives 0, so no Range header is sent and the download starts fresh. A
            // 300 MB partial file (314572800 bytes) sends "bytes=314572800-".
            val existingSize = if (file.exists()) file.length() else 0L
            println("ModelDownloadService: Existing file size: $existingSize bytes")

            val requestBuilder = Request.Builder().url(modelUrl)
            if (existingSize > 0L) {
                // Ask the server to continue from the end of the partial file
                val range = "bytes=$existingSize-"
                requestBuilder.header("Range", range)
                println("ModelDownloadService: Resuming from byte $existingSize")
            }
            val request = requestBuilder.build()
            val call = client.newCall(request)
            currentCall = call
            // use closes the response on every way out of the block, including the IOExceptions
            // thrown inside it.
            call.execute().use { response ->
                val code = response.code
                // A non-2xx status throws IOException, which the catch below turns into a failure.
                if (code < 200 || code >= 300) {
                    val message = "Download failed: HTTP $code"
                    println("ModelDownloadService: ERROR - $message")
                    throw IOException(message)
                }
                val body = response.body ?: throw IOException("Response body is null")

                // OkHttp gives -1 when the length is unknown. In that case the final "incomplete"
                // check below can never fire.
                var totalBytes = body.contentLength()
                // A partial response only carries the remaining bytes
                if (code == 206) {
                    // Worked example: 400 MB already on disk and a 206 carrying 600 MB gives a
                    // total of 1000 MB, and counting starts at 400 MB.
                    totalBytes += existingSize
                }
                // A plain 200 reply to a Range request holds the whole file. Counting then
                // restarts at 0, and append is false, so the partial file is overwritten from its
                // first byte.
                var downloaded = if (code == 206) existingSize else 0L
                onProgress(downloaded, totalBytes)
                // Dividing by 1,048,576 (1024 × 1024) converts bytes to MB for the log lines only.
                val totalMb = totalBytes / 1.048576E06f
                println("ModelDownloadService: Total size: $totalMb MB")
                println("ModelDownloadService: Starting download...")
                val input = body.byteStream()
                val append = code == 206

                input.use { stream ->
                    FileOutputStream(file, append).use { output ->
                        val buffer = ByteArray(8192)
                        // Both timestamps start now, so the first throttled progress call comes
                        // after 500 ms and the first log line after 5 s.
                        var lastNotification = System.currentTimeMillis()
                        var lastLog = System.currentTimeMillis()
                        while (true) {
                            val read = stream.read(buffer)
                            if (read == -1) {
                                break
                            }
                            // The check runs after a read, so the chunk just read is dropped. The
                            // short count then fails the check below, and the catch turns that
                            // failure into a CancellationException. The partial file stays on disk
                            // for a later resume.
                            if (!coroutineContext.isActive) {
                                println("ModelDownloadService: Download cancelled by user")
                                break
                            }
                            output.write(buffer, 0, read)
                            downloaded += read.toLong()
                            val now = System.currentTimeMillis()
                            // The log is throttled to once every 5 s and progress to once every
                            // 500 ms.
                            if (now - lastLog > 5000L) {
                                // The percentage is Long arithmetic: 250 MB of 1000 MB gives 25.
                                println(
                                    "ModelDownloadService: Progress: " + (100 * downloaded / totalBytes).toInt() +
                                        "% (" + downloaded / 1.048576E06f + " MB / " + totalMb + " MB)"
                                )
                                lastLog = now
                            }
                            if (now - lastNotification > 500L) {
                                onProgress(downloaded, totalBytes)
                                lastNotification = now
                            }
                        }
                    }
                }
                // This final call reports the last bytes even when fewer than 500 ms have passed
                // since the previous report.
                onProgress(downloaded, totalBytes)

                // This fires when the stream ends early or the loop stopped because the coroutine
                // was cancelled.
                if (downloaded < totalBytes) {
                    println("ModelDownloadService: Download incomplete - expected $totalBytes, got $downloaded")
                    throw IOException("Download incomplete: $downloaded of $totalBytes bytes")
                }
                println("ModelDownloadService: \u2713 Download completed successfully!")
                // This Result is the value of use, and through it the value of the whole try.
                Result.success(outputPath)
            }
        } catch (ex: Exception) {
            // A download stopped by pause or cancel is not a failure.
            if (!coroutineContext.isActive) throw CancellationException("Download cancelled")
            println("ModelDownloadService: ERROR - ${ex.message}")
            Result.failure(ex)
        } finally {
            // Runs on every exit, so a later close() never cancels a finished call.
            currentCall = null
        }
    }

    /** Stops a running download: the in-flight request is cancelled. */
    fun close() {
        // A null call is skipped. Cancelling makes the blocking execute() or read() throw
        // IOException into the catch; if the coroutine is still active, the caller receives a
        // failed Result rather than a cancellation.
        currentCall?.cancel()
    }
}
