package app.di

import android.content.Context
import app.chat.AuthRepository
import app.chat.ChatDatabase
import app.chat.DataStorePreferencesRepository
import app.data.AppRepository
import app.downloader.ModelDownloader
import app.engine.EngineConfig
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine

/** The service locator: the application context and the app's services, each made on first use. */
object AppContextHolder {
    /** Set by MainActivity before anything else is used. */
    lateinit var applicationContext: Context

    /** Makes the model downloader for the preferences (MainActivity sets it). */
    lateinit var modelDownloaderFactory: (Context, DataStorePreferencesRepository) -> Any?

    val preferencesRepository: Lazy<DataStorePreferencesRepository> = lazy {
        DataStorePreferencesRepository(
            applicationContext
        )
    }

    val authRepository: Lazy<AuthRepository> = lazy {
        AuthRepository()
    }

    val inferenceEngine: Lazy<LlamaCppInferenceEngine> = lazy {
        // Fails early if the application context is not set yet
        AppContextHolder.applicationContext
        LlamaCppInferenceEngine(EngineConfig(12))
    }

    val chatDatabaseRepository: Lazy<ChatDatabase> = lazy {
        ChatDatabase(applicationContext)
    }

    private var modelDownloader: ModelDownloader? = null

    /** The model downloader, made once by [modelDownloaderFactory]; the screens and view models share it. */
    fun provideModelDownloader(preferences: DataStorePreferencesRepository): ModelDownloader =
        modelDownloader ?: (modelDownloaderFactory(applicationContext, preferences) as ModelDownloader).also { modelDownloader = it }

    val repository: AppRepository by lazy { AppRepository(applicationContext, preferencesRepository.value) }
}
