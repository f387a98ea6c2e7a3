/*
 * Stores the app's preferences in one DataStore file named user_preferences, with each setter
 * writing a single key through the shared put helper. Reads go either through PreferenceFlow by
 * kind number or straight from the first snapshot of the data flow. The greeting index is read and
 * written inside a single edit, so the step happens as one update.
 */
package app.chat

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * The preferencesDataStore delegate gives one DataStore for this name. The repository always takes
 * it from the application context.
 */
private val Context.userPreferences: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/** The app's stored preferences over DataStore; PreferenceFlow reads them back by kind. */
class DataStorePreferencesRepository(context: Context) {
    val dataStore: DataStore<Preferences> = context.applicationContext.userPreferences

    // Each call opens its own edit transaction, so two setters called one after the other make two
    // separate writes.
    private suspend fun <T> put(key: Preferences.Key<T>, value: T) {
        dataStore.edit { it[key] = value }
    }

    suspend fun saveUsername(name: String) = put(PreferencesKeys.username, name)

    suspend fun setPhone(saved: Boolean) = put(PreferencesKeys.phoneSaved, saved)

    suspend fun setPromoShown(shown: Boolean) = put(PreferencesKeys.promoShown, shown)

    suspend fun setOnboardingComplete(complete: Boolean) = put(PreferencesKeys.onboardingComplete, complete)

    /** Whether onboarding is complete. */
    suspend fun readOnboardingComplete(): Boolean = PreferenceFlow<Boolean>(dataStore.data, 5).first()

    suspend fun setModelDownloaded(downloaded: Boolean) = put(PreferencesKeys.modelDownloaded, downloaded)

    // A missing key, as before the first setModelDownloaded call, reads as false.
    suspend fun readHasDownloaded(): Boolean = dataStore.data.first()[PreferencesKeys.modelDownloaded] ?: false

    suspend fun updateLastDownloadProgress(bytes: Long) = put(PreferencesKeys.lastDownloadProgress, bytes)

    suspend fun setDownloadAccepted(accepted: Boolean) = put(PreferencesKeys.downloadAccepted, accepted)

    /** Moves the greeting index on by one, back to 0 after the last of count greetings. */
    suspend fun advanceGreetingIndex(count: Int) {
        // The read and the write share one edit, so no other write can land in between. With count
        // 3 the index runs 0, 1, 2, 0. A count of 0 makes the modulo throw ArithmeticException.
        dataStore.edit { it[PreferencesKeys.greetingIndex] = ((it[PreferencesKeys.greetingIndex] ?: 0) + 1) % count }
    }
}
