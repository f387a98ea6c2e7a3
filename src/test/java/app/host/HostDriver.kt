package app.host

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

/**
 * Drives the app in Robolectric as a person would: starts MainActivity, lets time pass, reads the
 * texts on the screen, taps, types, and hands the app intents and push messages. Used by AppHost
 * and by the tests of the jobs.
 */
class HostDriver {
    val context: Context = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<out Activity>

    @Suppress("UNCHECKED_CAST")
    val mainActivity = Class.forName("com.lorvevia.offlineaigirlfriend.MainActivity") as Class<out Activity>

    /** The services the app has started, as a device keeps them running. */
    private val services = mutableMapOf<Class<*>, Service>()
    private var startId = 0

    init {
        // The device's storage has 16 GB free
        ShadowStatFs.registerStats("/", 4_000_000, 4_000_000, 4_000_000)
    }

    fun start(extras: Map<String, String> = emptyMap()): HostDriver {
        // No platform credential service, so that CredentialManager asks the app's account picker
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // Frames come only as the host advances the clock, so endless animations can't keep it busy
        ShadowChoreographer.setPaused(true)
        // The machine is on Wi-Fi with internet
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        controller = Robolectric.buildActivity(mainActivity, intent(extras)).setup()
        advance(100)
        return this
    }

    fun intent(extras: Map<String, String>) = Intent(context, mainActivity).apply { extras.forEach { (k, v) -> putExtra(k, v) } }

    fun restart() {
        finish()
        start()
    }

    /**
     * Destroys the activity and lets the UI dispatcher run dry, so that no Compose dispatch is left
     * queued on the main looper when a test ends (Robolectric drops queued work between tests).
     */
    fun finish() {
        controller.pause().stop().destroy()
        advance(200)
    }

    /**
     * Runs the main looper through [ms] of app time in small slices, and lets as much real time
     * pass for background threads and for delays that run on real time.
     */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            val slice = minOf(left, 50)
            ShadowLooper.idleMainLooper(slice, TimeUnit.MILLISECONDS)
            layOut()
            deliverServiceIntents()
            Thread.sleep(slice)
            left -= slice
        }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Measures and lays out the Compose content of the activity and of the windows over it. A
     * device does this when it draws a frame; Robolectric draws none, so content that changed
     * without changing its size would stay unmeasured and out of the semantics tree.
     */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    private fun layOut() {
        if (!::controller.isInitialized || controller.get().isDestroyed) return
        windows().forEach { composeRoot(it)?.measureAndLayoutForTest() }
    }

    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The activity's window, then the windows that show over it (dialogs, popups such as a menu), oldest first. */
    private fun windows(): List<View> {
        val activity = controller.get().window.decorView
        val added = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views
        return listOf(activity) + added.filter { it !== activity && it.isShown }
    }

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }

    /**
     * Hands the intents that the app started services with to those services, as the system would:
     * Robolectric only records them. A service that stopped itself is destroyed first, and so is
     * one that the app stopped (its foreground notification goes with it).
     */
    fun deliverServiceIntents() {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: break
            val serviceClass = Class.forName(intent.component!!.className)
            services[serviceClass]?.takeIf { shadowOf(it).isStoppedBySelf }?.let { it.onDestroy(); services.remove(serviceClass) }
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(serviceClass) { Robolectric.buildService(serviceClass as Class<out Service>).create().get() }
            service.onStartCommand(intent, 0, ++startId)
        }
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService ?: return
            services.remove(Class.forName(intent.component!!.className))?.onDestroy()
        }
    }

    /** Lets time pass until the screen shows [text], at most [ms]. */
    fun waitFor(text: String, ms: Long = 20_000): HostDriver {
        var waited = 0L
        while (screenTexts().none { it.contains(text) }) {
            if (waited >= ms) throw AssertionError("\"$text\" not shown; the screen shows ${screenTexts()}")
            advance(100)
            waited += 100
        }
        return this
    }

    /** The Compose content of the newest window that shows. */
    private fun root(): ViewRootForTest = composeRoot(windows().last()) ?: error("no Compose content on the screen")

    private fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { all += node; node.children.forEach(::walk) }
        walk(root().semanticsOwner.rootSemanticsNode)
        return all
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    /** The texts on the screen, top to bottom. */
    fun screenTexts(): List<String> = nodes().flatMap(::texts).filter { it.isNotBlank() }

    /** Taps the clickable node that shows [text] (exactly, else as a part), or the nearest clickable one around it. */
    fun tap(text: String) {
        val node = nodes().firstOrNull { n -> clickable(n) && text in texts(n) }
            ?: nodes().firstOrNull { n -> clickable(n) && texts(n).any { it.contains(text) } }
            ?: nodes().firstOrNull { n -> texts(n).any { it.contains(text) } }?.let { n ->
                generateSequence(n) { it.parent }.firstOrNull(::clickable)
            }
            ?: error("nothing to tap shows \"$text\"")
        click(node)
    }

    private fun clickable(node: SemanticsNode) = node.config.getOrNull(SemanticsActions.OnClick) != null

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action?.invoke()
        advance(300)
    }

    /** Taps the first clickable node after the one that shows [text], such as a picture under a message. */
    fun tapAfter(text: String) {
        val all = nodes()
        val start = all.indexOfFirst { n -> texts(n).any { it.contains(text) } }.takeIf { it >= 0 } ?: error("nothing shows \"$text\"")
        click(all.drop(start + 1).firstOrNull(::clickable) ?: error("nothing to tap after \"$text\""))
    }

    /** Presses Back: the newest dialog that shows gets it, else the activity. */
    fun back() {
        shownDialogs().lastOrNull()?.onBackPressed()
            ?: (controller.get() as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        advance(300)
    }

    /** Types [text] into the first text field, or into the one that shows [label]. */
    fun type(text: String, label: String? = null) {
        val field = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsActions.SetText) != null && (label == null || texts(n).any { it.contains(label) }) }
            ?: error("no text field" + (label?.let { " showing \"$it\"" } ?: ""))
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        advance(300)
    }

    /** Hands the running activity a new intent with these extras. */
    fun newIntent(extras: Map<String, String>) {
        controller.newIntent(intent(extras))
        advance(500)
    }

    /** Hands the messaging service a push message with this data. */
    fun push(data: Map<String, String>) {
        val serviceClass = Class.forName("com.lorvevia.offlineaigirlfriend.service.MyFirebaseMessagingService")
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(serviceClass as Class<out Service>).create().get()
        val message = RemoteMessage.Builder("app@fcm").setData(data).build()
        serviceClass.getMethod("onMessageReceived", RemoteMessage::class.java).invoke(service, message)
        advance(500)
    }

    /** Opens the newest posted notification's intent in the running activity. */
    fun openNotification() {
        val manager = context.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.maxByOrNull { it.`when` } ?: error("no notification posted")
        controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        advance(500)
    }

    /** Draws the screen into a PNG. */
    fun saveScreen(file: File) {
        val view = controller.get().window.decorView
        if (view.width <= 0 || view.height <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Each window where its gravity and offset put it: dialogs centred, popups at their anchor
        windows().filter { it.width > 0 }.forEach {
            val params = it.layoutParams as WindowManager.LayoutParams
            val frame = Rect().also { f -> Gravity.apply(params.gravity, it.width, it.height, Rect(0, 0, view.width, view.height), params.x, params.y, f) }
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            it.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
