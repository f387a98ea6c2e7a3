package app.lifecycle

import android.content.Intent
import androidx.core.content.ContextCompat
import app.di.AppContextHolder
import com.lorvevia.offlineaigirlfriend.service.InferenceService

/** Keeps the app alive while a reply is generated: starts InferenceService (the engine stops it after). */
object GenerationLifecycleListener {
    fun onGenerationStarted() {
        val context = AppContextHolder.applicationContext
        ContextCompat.startForegroundService(context, Intent(context, InferenceService::class.java))
    }
}
