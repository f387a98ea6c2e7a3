package app.chat

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** The stored preferences; the numbers are the kinds PreferenceValueCollector reads them under. */
object PreferencesKeys {
    /** 0: the signed-in account's email. */
    val email = stringPreferencesKey("email")
    /** 1: the index of the next greeting. */
    val greetingIndex = intPreferencesKey("greeting_index")
    /** 2: the signed-in account's uid. */
    val uid = stringPreferencesKey("uid")
    /** 3: the user's first name. */
    val username = stringPreferencesKey("username")
    /** 4: the promo popup has been shown. */
    val promoShown = booleanPreferencesKey("promo_shown")
    /** 5: onboarding is complete. */
    val onboardingComplete = booleanPreferencesKey("onboarding_complete")
    /** 6: the phone step is done. */
    val phoneSaved = booleanPreferencesKey("phone_saved")

    val modelDownloaded = booleanPreferencesKey("model_downloaded")
    val lastDownloadProgress = longPreferencesKey("last_download_progress")
    val downloadAccepted = booleanPreferencesKey("download_accepted")
}
