/*
 * Runs a local language model through a JNI library that is loaded once per process, behind the
 * InferenceEngine interface. Both initialize and generate go through loadModel. It checks the
 * file, releases any earlier native model and loads the new one, and it skips the work when the
 * same path is already loaded. generate sends a single user turn to the native side, while
 * generateResponse hands the whole conversation to AppCoroutineBlock. Volatile flags hold the
 * state that isReady, cancelGeneration and release read from other threads; each write is visible
 * across threads, but no check-then-set on them is atomic.
 */
package com.lorvevia.offlineaigirlfriend.data.inference

import android.util.Log
import app.core.tasks.AppCoroutineBlock
import app.engine.EngineConfig
import app.inference.InferenceEngine
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import model.ChatMessage

class LlamaCppInferenceEngine(val config: EngineConfig) : InferenceEngine {

    /**
     * True while native state exists that must be freed with nativeRelease before another model is
     * loaded.
     */
    @Volatile
    private var initialized = false
    
    /**
     * Path of the loaded model; it is set only after a successful load and reset to empty by
     * release.
     */
    @Volatile
    internal var modelPath: String = ""
    
    /**
     * True only while generate is inside nativeGenerate; cancelGeneration acts only when it is
     * set.
     */
    @Volatile
    internal var generating = false
    
    /**
     * Copied from initialized after each load attempt; isReady and release check it before
     * touching native code.
     */
    @Volatile
    internal var modelReady = false

    /** True while initialize() loads a model; generateResponse waits for it. */
    @Volatile
    internal var loadingModel = false

    /** Set by initialize(); put before the first user turn of every conversation. */
    @Volatile
    internal var systemPrompt: String = ""
    
    companion object {
        /**
         * Upper bound on tokens passed to every nativeGenerate call in this class.
         */
        private const val MAX_TOKENS = 256

        /**
         * Context length handed to nativeInitialize as nCtx.
         */
        private const val CONTEXT_SIZE = 1024

        /** One native generation of at most MAX_TOKENS tokens (GenerateReplyCoroutine calls it). */
        fun nativeGenerate(engine: LlamaCppInferenceEngine, roles: Array<String>, contents: Array<String>): String =
            engine.nativeGenerate(roles, contents, MAX_TOKENS)

        fun releaseNative(engine: LlamaCppInferenceEngine) = engine.nativeRelease()

        /**
         * An UnsatisfiedLinkError is only logged, so the class still loads. Every later external
         * call then throws UnsatisfiedLinkError, which loadModel turns into a failure Result.
         */
        init {
            try {
                System.loadLibrary("llama-android")
                Log.i("LlamaCppInference", "✅ Native library loaded successfully")
            } catch (e: UnsatisfiedLinkError) {
                Log.e("LlamaCppInference", "❌ Failed to load native library: ${e.message}")
                Log.e("LlamaCppInference", "Stack trace:", e)
                Log.e("LlamaCppInference", "⚠️ Model will use MOCK responses - not real AI inference!")
            }
        }
    }

    private fun getThreadConfig(): Pair<Int, Int> {
        return try {
            val availableCores = Runtime.getRuntime().availableProcessors()
            Log.i("LlamaCppInference", "Available CPU cores: $availableCores")
            
            // At 8 or more cores both counts are 4. Below that, generation uses half the cores (at
            // least 1) and batch evaluation uses all of them: 6 cores give 3 and 6, and 1 core
            // gives 1 and 1.
            val nThreads = if (availableCores >= 8) 4 else maxOf(1, availableCores / 2)
            val nThreadsBatch = if (availableCores >= 8) 4 else availableCores
            
            Log.i("LlamaCppInference", "Using $nThreads threads for generation, $nThreadsBatch for batch evaluation")
            Pair(nThreads, nThreadsBatch)
        } catch (e: Exception) {
            Log.w("LlamaCppInference", "Failed to determine CPU cores, using default threads")
            // Fallback used when querying the runtime throws.
            Pair(4, 4)
        }
    }

    /** Loads the model at modelPath and keeps systemPrompt for the conversations that follow. */
    override suspend fun initialize(modelPath: String, systemPrompt: String): Result<Unit> = withContext(Dispatchers.IO) {
        this@LlamaCppInferenceEngine.systemPrompt = systemPrompt
        // The finally clears loadingModel whatever loadModel returns or throws.
        loadingModel = true
        try {
            // The try expression's value becomes the value of withContext, so initialize returns
            // loadModel's Result unchanged.
            loadModel(modelPath)
        } finally {
            loadingModel = false
        }
    }

    /** The reply to the conversation in messages, emitted once (AppCoroutineBlock.generateResponse). */
    override fun generateResponse(messages: List<ChatMessage>): Flow<String> = flow {
        // flow is cold: nothing runs until a collector arrives, and each collection builds a new
        // AppCoroutineBlock.
        AppCoroutineBlock().generateResponse(this, this@LlamaCppInferenceEngine, messages)
    }

    private fun loadModel(modelPath: String): Result<Unit> {
        try {
            // Load the model only when none is ready or another file is requested
            if (!modelReady || this.modelPath != modelPath) {
                val error = validateModelFile(modelPath).exceptionOrNull()
                if (error != null) {
                    return Result.failure(error)
                }
                // Releases the previous native state before loading another file.
                if (initialized) {
                    nativeRelease()
                    initialized = false
                }
                val (nThreads, nThreadsBatch) = getThreadConfig()
                // nativeInitialize reports success as a Boolean. A false leaves modelPath
                // unchanged and returns a failure.
                initialized = nativeInitialize(modelPath, CONTEXT_SIZE, nThreads, nThreadsBatch)
                modelReady = initialized
                if (!modelReady) {
                    Log.e("LlamaCppInference", "Failed to load model")
                    return Result.failure(IllegalStateException("Failed to load model"))
                }
                this.modelPath = modelPath
                Log.i("LlamaCppInference", "✅ Model loaded successfully")
            }
            return Result.success(Unit)
        } catch (e: UnsatisfiedLinkError) {
            Log.e("LlamaCppInference", "Native library not loaded", e)
            return Result.failure(e)
        } catch (e: Exception) {
            Log.e("LlamaCppInference", "Failed to load model", e)
            return Result.failure(e)
        }
    }

    override suspend fun generate(
        modelPath: String,
        prompt: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val error = loadModel(modelPath).exceptionOrNull()
            if (error != null) {
                return@withContext Result.failure(error)
            }

            generating = true
            try {
                // Only the prompt is sent, as a single user turn; systemPrompt is not added here.
                // The reply is trimmed of surrounding whitespace.
                Result.success(nativeGenerate(arrayOf("user"), arrayOf(prompt), MAX_TOKENS).trim())
            } finally {
                // Cleared in finally, so a throwing native call does not leave cancelGeneration
                // believing a generation still runs.
                generating = false
            }
        } catch (e: Exception) {
            Log.e("LlamaCppInference", "Failed to generate response", e)
            Result.failure(e)
        }
    }
    
    override fun isReady(): Boolean {
        return try {
            if (modelReady) {
                try {
                    // When the library is missing, the catch below falls back to modelReady, which
                    // is true at this point.
                    nativeIsReady()
                } catch (e: UnsatisfiedLinkError) {
                    modelReady
                } catch (e: Exception) {
                    Log.e("LlamaCppInference", "Failed to check ready state", e)
                    false
                }
            } else false
        } catch (e: Exception) {
            false
        }
    }
    
    override fun cancelGeneration() {
        try {
            if (generating) {
                Log.i("LlamaCppInference", "Cancelling generation")
                try {
                    nativeCancel()
                } catch (e: UnsatisfiedLinkError) {
                    Log.w("LlamaCppInference", "Native library not loaded")
                }
                // Cleared even when the native cancel could not run.
                generating = false
            }
        } catch (e: Exception) {
            Log.e("LlamaCppInference", "Failed to cancel generation", e)
        }
    }
    
    /** Releases the loaded model, after cancelling a running generation; a no-op when none is loaded. */
    override suspend fun release(): Unit = withContext(Dispatchers.IO) {
        val engine = this@LlamaCppInferenceEngine
        try {
            if (!engine.modelReady) {
                Log.i("LlamaCppInference", "Model not loaded, nothing to release")
                Unit
            } else {
                Log.i("LlamaCppInference", "Releasing native resources")
                // Any running generation is cancelled before its native state is freed.
                if (engine.generating) engine.cancelGeneration()
                try {
                    releaseNative(engine)
                } catch (e: UnsatisfiedLinkError) {
                    Log.w("LlamaCppInference", "Native library not loaded")
                } catch (e: Exception) {
                    Log.e("LlamaCppInference", "Native release failed", e)
                }
                // Cleared whether or not the native release succeeded, so the next loadModel
                // reloads the file.
                engine.modelReady = false
                engine.modelPath = ""
                Log.i("LlamaCppInference", "Resources released successfully")
                Unit
            }
        } catch (e: Exception) {
            Log.e("LlamaCppInference", "Failed to release resources", e)
            Unit
        }
    }

    private fun validateModelFile(path: String): Result<File> {
        try {
            val file = File(path)
            
            if (!file.exists()) {
                return Result.failure(IllegalArgumentException("Model file does not exist: $path"))
            }
            
            if (!file.canRead()) {
                return Result.failure(IllegalArgumentException("Model file is not readable: $path"))
            }
            
            val fileSize = file.length()
            // Accepted sizes run from 2,000,000,000 to 2,300,000,000 bytes inclusive. A
            // 1,950,000,000-byte file fails as too small and reports 1950MB, while 2,150,000,000
            // bytes passes.
            val minSize = 2_000_000_000L
            val maxSize = 2_300_000_000L
            
            if (fileSize < minSize) {
                return Result.failure(
                    IllegalArgumentException(
                        "Model file too small: ${fileSize / 1_000_000}MB. " +
                        "Expected ~2.15GB. File may be corrupted or incomplete."
                    )
                )
            }
            
            if (fileSize > maxSize) {
                return Result.failure(
                    IllegalArgumentException(
                        "Model file too large: ${fileSize / 1_000_000}MB. " +
                        "Expected ~2.15GB. Wrong model file?"
                    )
                )
            }
            
            Log.i("LlamaCppInference", "Model file validation passed: ${fileSize / 1_000_000}MB")
            return Result.success(file)
            
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    /**
     * Native counterparts in the llama-android library; each throws UnsatisfiedLinkError if that
     * library did not load.
     */
    private external fun nativeInitialize(
        modelPath: String, 
        nCtx: Int, 
        nThreads: Int, 
        nThreadsBatch: Int
    ): Boolean
    
    private external fun nativeIsReady(): Boolean
    
    private external fun nativeGenerate(
        roles: Array<String>,
        contents: Array<String>,
        maxTokens: Int
    ): String
    
    private external fun nativeCancel()
    
    private external fun nativeRelease()
}
