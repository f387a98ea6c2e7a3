package app.chat

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reads the preference selected by [kind] from each snapshot and forwards it downstream;
 * missing counts default to 0 and missing flags to false.
 */
class PreferenceValueCollector<T>(
    val downstream: FlowCollector<T>,
    val kind: Int
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // T must match the key type for kind; the erased cast defers a mismatch to where
        // downstream uses the value.
        @Suppress("UNCHECKED_CAST")
        val mapped = when (kind) {
            // Kinds 0, 2 and 3 emit null when unset.
            0 -> value[PreferencesKeys.email]
            1 -> value[PreferencesKeys.greetingIndex] ?: 0
            2 -> value[PreferencesKeys.uid]
            3 -> value[PreferencesKeys.username]
            4 -> value[PreferencesKeys.promoShown] ?: false
            5 -> value[PreferencesKeys.onboardingComplete] ?: false
            else -> value[PreferencesKeys.phoneSaved] ?: false
        } as T
        downstream.emit(mapped)
    }
}
