package com.lorvevia.offlineaigirlfriend

import activity.Api26Impl
import activity.Api28Impl
import activity.Api29Impl
import activity.Api30Impl
import activity.Api35Impl
import activity.BarStyle
import activity.BaseActivity
import activity.BaseImpl
import activity.EdgeToEdgeConfig
import activity.EdgeToEdgeImpl
import activity.SetupView
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.di.AppContextHolder
import com.google.firebase.firestore.core.c_2
import com.google.firebase.firestore.x_2
import com.google.firebase.messaging.FirebaseMessaging
import common.RegexLists
import compose.setContent
import app.dispatch.DispatchingFunction
import fcm.TopicListener
import runtime.MutableStateHolder
import runtime.stateOf

/**
 * Edge-to-edge window styling and the hidden marker view are set up before super.onCreate;
 * pendingPrompt holds a prompt passed in by a launch or a new intent.
 */
class MainActivity : BaseActivity() {

    val pendingPrompt: MutableStateHolder = stateOf(null)

    override fun onCreate(bundle: Bundle?) {
        // Edge-to-edge: styles for the status bar and the navigation bar
        val statusBarStyle = BarStyle(0, 0, x_2(24))
        val navigationBarStyle = BarStyle(
            EdgeToEdgeConfig.defaultLightScrim,
            EdgeToEdgeConfig.defaultDarkScrim,
            x_2(24)
        )
        val decorView = window.decorView
        // The chosen implementation is cached in EdgeToEdgeConfig.impl, so the SDK check runs only
        // once per process.
        var impl: EdgeToEdgeImpl? = EdgeToEdgeConfig.impl
        if (impl == null) {
            val sdk = Build.VERSION.SDK_INT
            impl = if (sdk >= 35) {
                Api35Impl()
            } else if (sdk >= 30) {
                Api30Impl()
            } else if (sdk >= 29) {
                Api29Impl()
            } else if (sdk >= 28) {
                Api28Impl()
            } else if (sdk >= 26) {
                Api26Impl()
            } else {
                BaseImpl()
            }
            EdgeToEdgeConfig.impl = impl
        }
        val setup = c_2(impl, statusBarStyle, navigationBarStyle, this, decorView, 1)
        val group = decorView as ViewGroup
        var index = 0
        // Scans the decor view's children for one whose tag is an EdgeToEdgeImpl; a marker view is
        // added only when none is found, so one decor view gets at most one.
        while (true) {
            if (index >= group.childCount) {
                // Hidden marker view, added once per decor view
                val view: View = SetupView(setup, group.context)
                view.tag = impl
                view.visibility = View.GONE
                view.setWillNotDraw(true)
                group.addView(view)
                break
            }
            // getChildAt returns null only for an out-of-range index, which the check above rules
            // out.
            val child = group.getChildAt(index) ?: throw IndexOutOfBoundsException()
            if (child.tag is EdgeToEdgeImpl) {
                break
            }
            index++
        }
        setup.run()
        impl.adjustWindow(window)
        RegexLists.setFitsSystemWindows(window, false)

        super.onCreate(bundle)

        val appCtxHolder = AppContextHolder
        val dispatcher = DispatchingFunction(13)
        appCtxHolder.applicationContext = applicationContext
        appCtxHolder.dispatcher = dispatcher

        val initialPrompt = intent?.getStringExtra("pre_sent_prompt")
        pendingPrompt.value = initialPrompt
        // Removing the extra after reading means later reads of this intent no longer see the
        // prompt.
        intent?.removeExtra("pre_sent_prompt")

        // Any Firebase Messaging setup failure is logged and swallowed so the UI still starts.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener(TopicListener(0))

            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(TopicListener(1))
        } catch (e: Throwable) {
            println("MainActivity: FCM setup failed safely: ${e.message}")
        }

        setContent {
            OfflineAIGirlfriendNavHost(pendingInitialPrompt = pendingPrompt.value)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent() calls return this intent instead of the launch intent.
        setIntent(intent)
        val prompt = intent.getStringExtra("pre_sent_prompt")
        // A null prompt leaves any pending prompt unchanged.
        if (prompt != null) {
            pendingPrompt.value = prompt
            intent.removeExtra("pre_sent_prompt")
        }
    }
}
