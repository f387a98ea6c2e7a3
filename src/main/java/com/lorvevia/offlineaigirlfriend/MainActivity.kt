/*
 * Sets up the app's single activity. It styles the window edge to edge, stores the application
 * context and a downloader factory in AppContextHolder, subscribes to Firebase messaging and shows
 * AppNavigation. A prompt can arrive in the "pre_sent_prompt" extra at launch or through
 * onNewIntent. It goes into pendingPrompt, which the composition reads, so a new prompt recomposes
 * AppNavigation with it.
 */
package com.lorvevia.offlineaigirlfriend

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import app.di.AppContextHolder
import com.google.firebase.messaging.FirebaseMessaging
import app.dispatch.DispatchingFunction
import app.navigation.AppNavigation
import fcm.TopicListener

/**
 * Edge-to-edge window styling is set up before super.onCreate;
 * pendingPrompt holds a prompt passed in by a launch or a new intent.
 */
class MainActivity : ComponentActivity() {

    val pendingPrompt: MutableState<String?> = mutableStateOf(null)

    override fun onCreate(bundle: Bundle?) {
        // Edge-to-edge: a transparent status bar and the default scrim on the navigation bar
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT))
        WindowCompat.setDecorFitsSystemWindows(window, false)

        super.onCreate(bundle)

        // Both values are set before setContent, so code reached from the composition already
        // finds them.
        AppContextHolder.applicationContext = applicationContext
        AppContextHolder.modelDownloaderFactory = DispatchingFunction(13)

        val initialPrompt = intent?.getStringExtra("pre_sent_prompt")
        pendingPrompt.value = initialPrompt
        // The extra is removed after reading, so a later read of this same intent does not hand
        // the prompt over a second time.
        intent?.removeExtra("pre_sent_prompt")

        // Any failure here, even an Error, is only printed, so the UI below is still set up.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener(TopicListener(0))

            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(TopicListener(1))
        } catch (e: Throwable) {
            println("MainActivity: FCM setup failed safely: ${e.message}")
        }

        setContent {
            AppNavigation(initialMessage = pendingPrompt.value)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val prompt = intent.getStringExtra("pre_sent_prompt")
        // A new intent without the extra leaves the earlier prompt in place.
        if (prompt != null) {
            pendingPrompt.value = prompt
            intent.removeExtra("pre_sent_prompt")
        }
    }
}
