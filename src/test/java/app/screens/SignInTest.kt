/*
 * Tests Google sign-in through the running app via HostDriver. When `signin.account.email` and
 * `signin.account.id` are set, the account picker issues a token whose `sub` and `email` end up
 * stored as the uid and email. With neither set, the request fails and a toast appears. @After
 * clears both properties so no account carries over to the next test.
 */
package app.screens

import androidx.datastore.preferences.core.edit
import app.chat.PreferencesKeys
import app.di.AppContextHolder
import app.dispatch.DispatchingFunction
import app.host.HostDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val prefs get() = AppContextHolder.preferencesRepository.value

    @Before
    fun newUser(): Unit = runBlocking {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        AppContextHolder.modelDownloaderFactory = DispatchingFunction(13)
        prefs.dataStore.edit { it.clear() }
        // Without the property, the database keeps its tree in memory.
        System.clearProperty("firebase.database.file")
    }

    @After
    fun drainMainLooper() {
        System.clearProperty("signin.account.email")
        System.clearProperty("signin.account.id")
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun signingInWithGoogleStoresTheAccountAndLeavesTheLoginScreen(): Unit = runBlocking {
        System.setProperty("signin.account.email", "sam@example.com")
        System.setProperty("signin.account.id", "uid-sam")
        val host = HostDriver().start().waitFor("Sign in with Google")
        host.tap("Sign in with Google")
        // Loading starts only after sign-in succeeds, so the test waits for that text and then
        // advances 3000 ms.
        host.waitFor("Loading model into memory...").advance(3000)
        assertFalse(host.screenTexts().contains("Sign in with Google"))
        host.finish()
        assertTrue(AppContextHolder.repository.isLoggedIn())
        val stored = prefs.dataStore.data.first()
        assertEquals("sam@example.com", stored[PreferencesKeys.email])
        assertEquals("uid-sam", stored[PreferencesKeys.uid])
    }

    @Test
    fun aFailedCredentialRequestShowsTheErrorAndReenablesTheButton(): Unit = runBlocking {
        // No account properties are set, so the picker answers with NoCredentialException.
        val host = HostDriver().start().waitFor("Sign in with Google")
        host.tap("Sign in with Google")
        host.advance(500)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign in failed: "))
        // This tap succeeds only if the button was enabled again, which the second toast confirms.
        host.tap("Sign in with Google")
        host.advance(500)
        assertEquals(2, ShadowToast.shownToastCount())
        host.finish()
        assertFalse(AppContextHolder.repository.isLoggedIn())
    }
}
