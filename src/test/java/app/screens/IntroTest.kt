/*
 * Tests the phone step of onboarding by driving OnboardingViewModel directly, and the app's intro
 * through HostDriver. Each test starts signed in as "uid-1", with preferences cleared and the
 * database pointed, via the `firebase.database.file` property, at a path that does not yet exist.
 * Each test then reads back the result from the view model's state, the phone flag in preferences,
 * and the JSON written at that path. @After runs the remaining main-looper work before it clears
 * the property and deletes the path.
 */
package app.screens

import androidx.datastore.preferences.core.edit
import app.chat.PreferenceFlow
import app.di.AppContextHolder
import app.dispatch.DispatchingFunction
import app.host.HostDriver
import app.onboarding.OnboardingState
import app.onboarding.OnboardingViewModel
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    private val prefs get() = AppContextHolder.preferencesRepository.value
    /**
     * Deleting the temp file keeps its unique name but leaves no file, and a missing file reads as
     * an empty tree.
     */
    private val database = File.createTempFile("database", ".json").apply { delete() }

    @Before
    fun signedInUser(): Unit = runBlocking {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        AppContextHolder.modelDownloaderFactory = DispatchingFunction(13)
        prefs.dataStore.edit { it.clear() }
        AppContextHolder.repository.login("sam@example.com", "uid-1")
        System.setProperty("firebase.database.file", database.path)
    }

    @After
    fun drainMainLooper() {
        ShadowLooper.idleMainLooper()
        System.clearProperty("firebase.database.file")
        database.deleteRecursively()
    }

    /** Submits [phone] on the phone step and lets the submission finish on the main looper. */
    private fun submit(phone: String) = OnboardingViewModel().apply {
        onboardingState.value = OnboardingState.PhoneInput
        onPhoneSubmitted(phone)
        // There is no time limit: this returns only once isLoading turns false, idling the looper
        // in 10 ms steps so posted work can run.
        while (isLoading.value) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
    }

    private fun phoneDone() = runBlocking { PreferenceFlow<Boolean>(prefs.dataStore.data, 6).first() }

    @Test
    fun aPhoneNumberIsCheckedThenRegisteredWithTheAccount() {
        assertEquals("Please enter a phone number", submit("  ").errorMessage.value)
        assertEquals("Phone number seems too short", submit("+91123").errorMessage.value)
        // Rejected numbers must leave the flag unset.
        assertFalse(phoneDone())

        val accepted = submit("+919876543210")
        assertEquals(OnboardingState.IntroResuming, accepted.onboardingState.value)
        assertEquals(null, accepted.errorMessage.value)
        assertTrue(phoneDone())
        // The tree is read straight from the file, under users/uid-1.
        val user = JSONObject(database.readText()).getJSONObject("users").getJSONObject("uid-1")
        assertEquals("+919876543210", user.getString("phone"))
        assertEquals("sam@example.com", user.getString("email"))
    }

    @Test
    fun aFailedRegistrationShowsTheErrorAndAsksAgain() {
        // With a directory at the path, reading or writing the tree throws, so the database calls
        // fail.
        Files.createDirectory(database.toPath())
        val failed = submit("+919876543210")
        assertNotNull(failed.errorMessage.value)
        assertEquals(OnboardingState.PhoneInput, failed.onboardingState.value)
        assertFalse(phoneDone())
    }

    @Test
    fun theIntroPausesForThePhoneNumber() {
        val host = HostDriver().start()
        // After the splash, the intro plays (in real time) to its pause point at 27.3 s.
        host.waitFor("Submit", 40_000)
        assertTrue(host.screenTexts().contains("+91"))
        host.finish()
    }
}
