package app.di

import android.content.Context
import app.chat.AuthRepository
import app.chat.ChatDatabase
import app.chat.DataStorePreferencesRepository
import app.data.AppRepository

/** The service locator: the application context and the app's services, each made on first use. */
object AppContextHolder {
    /** Set by MainActivity before anything else is used. */
    lateinit var applicationContext: Context

    /** Makes the model downloader for the preferences (MainActivity sets it). */
    lateinit var dispatcher: (Context, DataStorePreferencesRepository) -> Any?

    val preferencesRepository: Lazy<DataStorePreferencesRepository> = lazy {
        DataStorePreferencesRepository(
            applicationContext
        )
    }

    val authRepository: Lazy<AuthRepository> = lazy {
        AuthRepository()
    }

    val chatDatabaseRepository: Lazy<ChatDatabase> = lazy {
        ChatDatabase(applicationContext)
    }

    val repository: AppRepository by lazy { AppRepository(applicationContext, preferencesRepository.value) }
}
