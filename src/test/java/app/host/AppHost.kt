package app.host

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import java.util.concurrent.TimeUnit

/**
 * The app's host for runs by hand: starts MainActivity in Robolectric and follows a script, printing
 * the texts on the screen after each step and saving a PNG of it. Not a test: it runs only when
 * named, e.g. `mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dscript=run.txt`
 * or `-Dsteps="wait 3000; tap Sign in with Google"`. Steps (one a line, or `;`-separated):
 *   wait MS                   let the app run for MS milliseconds of its clock
 *   tap TEXT                  tap the clickable node that shows TEXT
 *   type TEXT                 type TEXT into the first text field (`type LABEL => TEXT` picks the field showing LABEL)
 *   intent KEY=VALUE,...      hand the running activity a new intent with these string extras
 *   push KEY=VALUE,...        hand the messaging service a push message with this data
 *   open-notification         open the newest posted notification's intent
 *   restart                   finish the activity and start it again
 *   screen                    print the screen again
 * PNGs go to target/screens (or -Dscreens=DIR).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<out Activity>
    private var shot = 0
    private val screens = File(System.getProperty("screens") ?: "target/screens").apply { mkdirs() }

    @Test
    fun run() {
        val script = System.getProperty("script")?.let { File(it).readText() } ?: System.getProperty("steps") ?: ""
        start(null)
        show("start")
        for (step in script.split('\n', ';').map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val (verb, arg) = step.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }
            when (verb) {
                "wait" -> advance(arg.toLong())
                "tap" -> tap(arg)
                "type" -> type(arg)
                "intent" -> { controller.newIntent(Intent(context, mainActivity()).apply { extras(arg).forEach { (k, v) -> putExtra(k, v) } }); advance(500) }
                "push" -> push(arg)
                "open-notification" -> openNotification()
                "restart" -> { controller.pause().stop().destroy(); start(null) }
                "screen" -> {}
                else -> error("unknown step: $step")
            }
            show(step)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun mainActivity() = Class.forName("com.lorvevia.offlineaigirlfriend.MainActivity") as Class<out Activity>

    private fun start(intent: Intent?) {
        // No platform credential service, so that CredentialManager asks the app's account picker
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // Frames come only as the host advances the clock, so endless animations can't keep it busy
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(mainActivity(), intent ?: Intent(context, mainActivity())).setup()
        advance(100)
    }

    private fun extras(arg: String) = arg.split(',').filter { '=' in it }.associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }

    /**
     * Runs the main looper through [ms] of app time in small slices, and lets as much real time
     * pass for background threads and for delays that run on real time.
     */
    private fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            val slice = minOf(left, 50)
            ShadowLooper.idleMainLooper(slice, TimeUnit.MILLISECONDS)
            Thread.sleep(slice)
            left -= slice
        }
        ShadowLooper.idleMainLooper()
    }

    private fun root(): ViewRootForTest {
        fun find(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(controller.get().window.decorView) ?: error("no Compose content on the screen")
    }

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

    private fun tap(text: String) {
        val node = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && texts(n).any { it.contains(text) } }
            ?: nodes().firstOrNull { n -> texts(n).any { it.contains(text) } }?.let { n ->
                generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
            }
            ?: error("nothing to tap shows \"$text\"")
        node.config[SemanticsActions.OnClick].action?.invoke()
        advance(300)
    }

    private fun type(arg: String) {
        val (label, text) = if ("=>" in arg) arg.substringBefore("=>").trim() to arg.substringAfter("=>").trim() else null to arg
        val field = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsActions.SetText) != null && (label == null || texts(n).any { it.contains(label) }) }
            ?: error("no text field" + (label?.let { " showing \"$it\"" } ?: ""))
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        advance(300)
    }

    private fun push(arg: String) {
        val serviceClass = Class.forName("com.lorvevia.offlineaigirlfriend.service.MyFirebaseMessagingService")
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(serviceClass as Class<out Service>).create().get()
        val message = RemoteMessage.Builder("app@fcm").setData(extras(arg)).build()
        serviceClass.getMethod("onMessageReceived", RemoteMessage::class.java).invoke(service, message)
        advance(500)
    }

    private fun openNotification() {
        val manager = context.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.lastOrNull() ?: error("no notification posted")
        val intent = shadowOf(notification.contentIntent).savedIntent
        controller.newIntent(intent)
        advance(500)
    }

    private fun show(step: String) {
        val lines = runCatching { nodes().flatMap(::texts).filter { it.isNotBlank() } }.getOrElse { listOf("(${it.message})") }
        println("== after: $step")
        lines.forEach { println("   $it") }
        shot++
        val view = controller.get().window.decorView
        if (view.width > 0 && view.height > 0) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(screens, "%02d.png".format(shot))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   [screen saved: $file]")
        }
    }
}
