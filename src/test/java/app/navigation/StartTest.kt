/*
 * Checks how the app picks its first screen. Each test begins as a new user, with preferences
 * cleared, the model file deleted and the database file property unset. The screen resolver is
 * also run by hand with a state holder that it fills, so each stored state can be checked without
 * the UI. The version check reads a JSON file that a system property names.
 */
package app.navigation

import androidx.compose.runtime.mutableStateOf
import androidx.datastore.preferences.core.edit
import app.chat.PreferencesKeys
import app.di.AppContextHolder
import app.dispatch.DispatchingFunction
import app.host.HostDriver
import app.onboarding.OnboardingState
import app.onboarding.OnboardingViewModel
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs get() = AppContextHolder.preferencesRepository.value

    @Before
    fun newUser(): Unit = runBlocking {
        AppContextHolder.applicationContext = context
        AppContextHolder.modelDownloaderFactory = DispatchingFunction(13)
        prefs.dataStore.edit { it.clear() }
        modelFile.delete()
        // Cleared so that a database file set by an earlier test does not carry over into this
        // one.
        System.clearProperty("firebase.database.file")
    }

    /**
     * Runs what snapshot writes left queued for Compose's UI dispatcher: Robolectric drops queued
     * work between tests, which would leave that dispatcher waiting for good.
     */
    @After
    fun drainMainLooper() {
        ShadowLooper.idleMainLooper()
        System.clearProperty("firebase.database.file")
    }

    @Test
    fun aNewUserSeesTheSplashThenTheLoginScreen() {
        val host = HostDriver().start()
        // The splash text already shows after start's first 100 ms, before the login screen
        // replaces it.
        assertTrue(host.screenTexts().contains("Loading model into memory..."))
        host.waitFor("Sign in with Google").finish()
    }

    private val modelFile get() = File(AppContextHolder.provideModelDownloader(prefs).getModelPath())

    /**
     * GGUF magic and a 2.15 GB sparse length, a file that the model check accepts.
     */
    private fun storeModelFile() = RandomAccessFile(modelFile, "rw").use {
        it.write("GGUF".toByteArray())
        it.setLength(2_150_000_000L)
    }

    /**
     * The resolver writes its choice into the state holder; null comes back if it set none.
     */
    private fun startScreen(viewModel: OnboardingViewModel = OnboardingViewModel()): Screen? = runBlocking {
        val screen = mutableStateOf<Screen?>(null)
        StartupScreenResolver(
            context, AppContextHolder.provideModelDownloader(prefs), prefs, this, viewModel, screen
        ).resolve()
        screen.value
    }

    @Test
    fun eachStoredStateStartsOnItsScreen(): Unit = runBlocking {
        // Each step adds one piece of stored state and moves the start on: nothing stored gives
        // Login, a login gives IntroVideo, the phone flag gives Onboarding, and a name gives
        // ModelDownload with the prompt state.
        assertEquals(Screen.Login, startScreen())

        AppContextHolder.repository.login("sam@example.com", "uid-1")
        assertEquals(Screen.IntroVideo, startScreen())

        prefs.setPhone(true)
        assertEquals(Screen.Onboarding, startScreen())

        prefs.saveUsername("Sam")
        val viewModel = OnboardingViewModel()
        assertEquals(Screen.ModelDownload, startScreen(viewModel))
        assertEquals(OnboardingState.ModelDownloadPrompt, viewModel.onboardingState.value)

        storeModelFile()
        assertFalse(prefs.readOnboardingComplete())
        // With the model on disk the start goes to the chat and stores onboarding as complete on
        // the way.
        assertEquals(Screen.Chat, startScreen())
        assertTrue(prefs.readOnboardingComplete())

        modelFile.delete()
        prefs.dataStore.edit { it.remove(PreferencesKeys.username) }
        // Without the model file and the name, the start goes back to the download even though
        // onboarding stays stored as complete.
        assertEquals(Screen.ModelDownload, startScreen())
    }

    /** The version check against a database holding [json]; its answer arrives on the main looper. */
    private fun serverSays(json: String): Boolean {
        File.createTempFile("database", ".json").apply {
            writeText(json)
            System.setProperty("firebase.database.file", path)
        }
        val check = CoroutineScope(Dispatchers.IO).async { AppContextHolder.repository.isUpdateRequired() }
        // Awaiting without idling the main looper would never see the answer, so the looper runs
        // in 10 ms slices until the check on the IO thread completes.
        while (!check.isCompleted) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        return runBlocking { check.await() }
    }

    @Test
    fun anUpdateIsRequiredOnlyWhenTheServerVersionIsNewer() {
        assertTrue(serverSays("""{"versionCode": 2}"""))
        assertFalse(serverSays("""{"versionCode": 1}"""))
        // A missing version key and text that is not JSON both give false.
        assertFalse(serverSays("""{"other": 5}"""))
        assertFalse(serverSays("not json"))
    }

    @Test
    fun theStartShowsUpdateRequiredWhenTheServerIsNewer() {
        File.createTempFile("database", ".json").apply {
            writeText("""{"versionCode": 7}""")
            System.setProperty("firebase.database.file", path)
        }
        HostDriver().start().waitFor("Update Required").finish()
    }
}
