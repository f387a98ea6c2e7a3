package app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.chat.DataStorePreferencesRepository
import app.chat.PreferenceFlow
import app.chat.PreferencesKeys
import app.dispatch.MultiBodyCoroutine
import kotlinx.coroutines.flow.first

/** What the navigation host asks before it picks a screen: the version check and the signed-in account. */
class AppRepository(private val context: Context, private val preferences: DataStorePreferencesRepository) {
    /** True when the server's versionCode (Firebase Realtime Database) is newer than this app's. */
    suspend fun isUpdateRequired(): Boolean = MultiBodyCoroutine(13, context).run(null) as Boolean

    /** Signed in once Google sign-in has given an account uid. */
    suspend fun isLoggedIn(): Boolean = PreferenceFlow<String?>(preferences.dataStore.data, 2).first() != null

    /** Remembers the account that Google sign-in (LoginScreen) signed in. */
    suspend fun login(email: String, uid: String) {
        preferences.dataStore.edit {
            it[PreferencesKeys.email] = email
            it[PreferencesKeys.uid] = uid
        }
    }

    suspend fun setDownloadAccepted(accepted: Boolean) = preferences.setDownloadAccepted(accepted)
}
