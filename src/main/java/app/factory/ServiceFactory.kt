package app.factory

import app.di.AppContextHolder
import app.engine.EngineConfig
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine

/**
 * The inference engine's initialiser, left here until the engine compiles; it then becomes
 * AppContextHolder.inferenceEngine, beside the other initialisers (cases 1, 2 and 4) already there.
 */
class ServiceFactory (val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (caseIndex) {
            3 -> {
                // Fails early if the application context is not set yet
                AppContextHolder.applicationContext
                return LlamaCppInferenceEngine(EngineConfig(12))
            }
            else -> {
                return null
            }
        }
    }
}
