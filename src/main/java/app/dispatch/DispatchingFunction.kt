package app.dispatch

import android.content.Context
import app.chat.DataStorePreferencesRepository
import app.modeldownload.AndroidModelDownloadManager

/**
 * Two-argument function whose branch is picked by kind; each branch casts its arguments, so a
 * wrong argument type throws ClassCastException. Kind 13 makes the model downloader; the other
 * kinds are library internals, set aside.
 */
class DispatchingFunction(val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * The first argument is discarded; only kind selects the branch.
     */
    constructor(ignored: Int, kind: Int) : this(kind)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            13 -> {
                @Suppress("UNCHECKED_CAST")
                p1 as Context
                @Suppress("UNCHECKED_CAST")
                p2 as DataStorePreferencesRepository
                return AndroidModelDownloadManager(p1, p2)
            }
        }
        return null
    }
}
