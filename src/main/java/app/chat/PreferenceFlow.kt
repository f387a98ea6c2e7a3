/*
 * Adapts a flow of preference snapshots into a flow of one value per snapshot, selected by kind.
 */
package app.chat

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceFlow<T>(
    val source: Flow<Preferences>,
    val kind: Int
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // Each collect call collects source anew, wrapping the caller's collector so every
        // snapshot is mapped before reaching it.
        source.collect(PreferenceValueCollector(collector, kind))
    }
}
