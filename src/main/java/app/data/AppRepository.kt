package app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.chat.DataStorePreferencesRepository
import app.chat.PreferenceFlow
import app.chat.PreferencesKeys
import kotlinx.coroutines.flow.first

/** What the navigation host asks before it picks a screen: the version check and the signed-in account. */
class AppRepository(private val context: Context, private val preferences: DataStorePreferencesRepository) {
    /**
     * True when the server's versionCode is newer than this app's.
     * GAP: the body is MultiBodyCoroutine kind 13 (Firebase Realtime Database); it comes with the
     * version-check issue, once the firebase-database stand-in is in stubs/.
     */
    suspend fun isUpdateRequired(): Boolean =
        TODO("version check (MultiBodyCoroutine kind 13): comes with the version-check issue")

    /** Signed in once Google sign-in has given an account uid. */
    suspend fun isLoggedIn(): Boolean = PreferenceFlow<String?>(preferences.dataStore.data, 2).first() != null

    /** Remembers the account that Google sign-in (LoginScreen) signed in. */
    suspend fun login(email: String, uid: String) {
        preferences.dataStore.edit {
            it[PreferencesKeys.primaryValue] = email
            it[PreferencesKeys.secondaryValue] = uid
        }
    }

    suspend fun setDownloadAccepted(accepted: Boolean) = preferences.setDownloadAccepted(accepted)
}
