/*
 * Drives the model download end to end against a local file server: naming the user, resuming a
 * partial file, a download that outlives a restarted activity, a server error, a short download
 * and a cancel. Each test starts with cleared preferences, no model file, a cancelled shared
 * downloader and a refilled file to serve. Afterwards the server is stopped and the main looper
 * run dry. The app finds the server through the model.url property.
 */
package app.onboarding

import android.Manifest
import androidx.datastore.preferences.core.edit
import app.chat.PreferencesKeys
import app.di.AppContextHolder
import app.dispatch.DispatchingFunction
import app.downloadstate.DownloadComplete
import app.downloadstate.DownloadFailed
import app.downloadstate.DownloadIdle
import app.downloadstate.DownloadPartial
import app.downloadstate.DownloadProgress
import app.downloadstate.DownloadState
import app.host.HostDriver
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import modelserver.ModelFileServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val prefs get() = AppContextHolder.preferencesRepository.value
    private val downloader get() = AppContextHolder.provideModelDownloader(prefs)
    private val modelFile get() = File(downloader.getModelPath())
    /**
     * These are getters, so each use asks the downloader for its current path; the partial
     * download lives at the model path plus .part.
     */
    private val partFile get() = File(modelFile.path + ".part")
    /**
     * A temp file made for each test instance and refilled by sparseModel before each test; some
     * tests shrink it.
     */
    private val served = File.createTempFile("model", ".gguf").apply { deleteOnExit() }
    private var server: ModelFileServer? = null

    @Before
    fun signedInUser(): Unit = runBlocking {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        AppContextHolder.modelDownloaderFactory = DispatchingFunction(13)
        prefs.dataStore.edit { it.clear() }
        modelFile.delete()
        // Idle, with no part file: the shared downloader still holds the last test's state
        downloader.cancelDownload()
        System.clearProperty("firebase.database.file")
        sparseModel(served)
    }

    @After
    fun stop() {
        server?.stop()
        System.clearProperty("model.url")
        served.delete()
        ShadowLooper.idleMainLooper()
    }

    /** A 2.15 GB model file that starts with the GGUF magic and holds [marker] at byte 100. */
    private fun sparseModel(file: File, length: Long = 2_150_000_000L, marker: String = "") = RandomAccessFile(file, "rw").use {
        it.write("GGUF".toByteArray())
        it.seek(100)
        it.write(marker.toByteArray())
        it.setLength(length)
    }

    private fun serve(fail: Boolean = false) = ModelFileServer(served, 0, fail).also { server = it }.url()

    /** Lets the app and its services run until the download state satisfies [done]. */
    private fun HostDriver.waitForState(done: (DownloadState) -> Boolean): DownloadState {
        var waited = 0
        // Polls in 100 ms steps for at most 30,000 ms, then returns whatever state it reached, so
        // the caller's assert reports that state instead of hanging.
        while (!done(downloader.getState().value) && waited < 30_000) { advance(100); waited += 100 }
        return downloader.getState().value
    }

    @Test
    fun theFirstNameIsCheckedAndSavedThenTheDownloadIsOfferedUnlessTheModelIsThere() {
        val host = HostDriver()
        // A fresh view model for each name, with time advanced until its loading ends, so the
        // error and state read afterwards are final.
        fun submit(name: String): OnboardingViewModel = OnboardingViewModel().apply {
            onFirstNameSubmitted(name)
            while (isLoading.value) host.advance(50)
        }
        assertEquals("Please enter your name", submit("   ").errorMessage.value)
        assertEquals("Name seems too short", submit("S").errorMessage.value)
        // A blank name and a one-letter name are refused; a padded name is accepted and stored
        // trimmed.
        assertEquals(OnboardingState.ModelDownloadPrompt, submit(" Sam ").onboardingState.value)
        assertEquals("Sam", runBlocking { prefs.dataStore.data.first()[PreferencesKeys.username] })

        sparseModel(modelFile)
        // With a valid model already on disk, the same name skips the download prompt.
        assertEquals(OnboardingState.OnboardingComplete, submit("Sam").onboardingState.value)
    }

    private fun signedInPastThePhoneStep() = runBlocking { AppContextHolder.repository.login("sam@example.com", "uid-1"); prefs.setPhone(true) }

    @Test
    fun theOnboardingScreenAsksForTheNotificationPermission() {
        signedInPastThePhoneStep()
        val host = HostDriver().start()
        host.waitFor("Your name")
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(host.controller.get()).lastRequestedPermission.requestedPermissions.toList())
        host.finish()
    }

    @Test
    fun aNamedUserDownloadsTheRestOfThePartialModelAndLandsInTheChat() {
        signedInPastThePhoneStep()
        System.setProperty("model.url", serve())
        // All but the last 8 MB are on disk already, with a byte the server's file doesn't hold
        sparseModel(partFile, 2_150_000_000L - 8_000_000, marker = "resumed")
        val host = HostDriver().start()
        host.waitFor("Your name").type("Sam")
        host.tap("Submit")
        host.waitFor("download my personality").tap("Start")
        // Allows up to 60,000 ms, three times waitFor's default, for the rest of the download and
        // the move into the chat.
        host.waitFor("Type a message", 60_000)
        assertTrue(runBlocking { prefs.readOnboardingComplete() })
        assertFalse(partFile.exists())
        // The full length is the part file, 8 MB short, plus the fetched missing bytes.
        assertEquals(2_150_000_000L, modelFile.length())
        // Only the missing bytes came from the server: the resumed bytes are still there
        RandomAccessFile(modelFile, "r").use { it.seek(100); assertEquals("resumed", ByteArray(7).also(it::readFully).decodeToString()) }
        host.finish()
    }

    @Test
    fun aDownloadStillRunningWhenTheAppIsReopenedEndsInTheChat() {
        signedInPastThePhoneStep()
        runBlocking { prefs.saveUsername("Sam") }
        System.setProperty("model.url", serve())
        sparseModel(partFile, 2_150_000_000L - 600_000_000)
        val host = HostDriver().start()
        host.waitFor("download my personality").tap("Start")
        host.waitFor("Downloading")
        // The restart comes while the download is still running 600 MB short, so the new activity
        // has to carry on with it.
        host.restart()
        host.waitFor("Type a message", 60_000)
        host.finish()
    }

    @Test
    fun aServerErrorFailsTheDownloadWithItsMessage(): Unit = runBlocking {
        val host = HostDriver()
        // No activity is started here: the driver only lets time pass so that the downloader's
        // work can run.
        downloader.startDownload(serve(fail = true))
        val state = host.waitForState { it is DownloadFailed }
        // The failure message carries the HTTP status that the failing server answered with.
        assertEquals("Download failed: HTTP 500", (state as DownloadFailed).message)
    }

    @Test
    fun aDownloadThatEndsShortOfTheModelStopsWithThePartialFile(): Unit = runBlocking {
        val host = HostDriver()
        sparseModel(served, 1_000_000L)
        downloader.startDownload(serve())
        // Waits until the state has left both idle and progress, whatever it ends as.
        val state = host.waitForState { it != DownloadIdle && it !is DownloadProgress }
        assertEquals(DownloadPartial, state)
        // The download stops as partial and keeps the part file with exactly the bytes served.
        assertEquals(1_000_000L, partFile.length())
    }

    @Test
    fun cancelStopsTheDownloadAndRemovesThePartialFile(): Unit = runBlocking {
        val host = HostDriver()
        downloader.startDownload(serve())
        // Waits for the first bytes on disk so that the cancel hits a running download.
        while (partFile.length() == 0L) host.advance(50)
        downloader.cancelDownload()
        host.advance(1000)
        assertEquals(DownloadIdle, downloader.getState().value)
        assertFalse(partFile.exists())
        assertFalse(modelFile.exists())
    }
}
