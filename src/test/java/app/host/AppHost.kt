package app.host

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's host for runs by hand: starts MainActivity in Robolectric and follows a script, printing
 * the texts on the screen after each step and saving a PNG of it. Not a test: it runs only when
 * named, e.g. `mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dscript=run.txt`
 * or `-Dsteps="wait 3000; tap Sign in with Google"`. Steps (one a line, or `;`-separated):
 *   wait MS                   let the app run for MS milliseconds
 *   tap TEXT                  tap the clickable node that shows TEXT
 *   tap-after TEXT            tap the first clickable node after the one showing TEXT (a picture under a message)
 *   back                      press Back (closes the newest dialog)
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
    private var shot = 0
    private val screens = File(System.getProperty("screens") ?: "target/screens").apply { mkdirs() }

    @Test
    fun run() {
        val script = System.getProperty("script")?.let { File(it).readText() } ?: System.getProperty("steps") ?: ""
        val host = HostDriver().start()
        show(host, "start")
        for (step in script.split('\n', ';').map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val (verb, arg) = step.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }
            when (verb) {
                "wait" -> host.advance(arg.toLong())
                "tap" -> host.tap(arg)
                "tap-after" -> host.tapAfter(arg)
                "back" -> host.back()
                "type" -> if ("=>" in arg) host.type(arg.substringAfter("=>").trim(), arg.substringBefore("=>").trim()) else host.type(arg)
                "intent" -> host.newIntent(extras(arg))
                "push" -> host.push(extras(arg))
                "open-notification" -> host.openNotification()
                "restart" -> host.restart()
                "screen" -> {}
                else -> error("unknown step: $step")
            }
            show(host, step)
        }
    }

    private fun extras(arg: String) = arg.split(',').filter { '=' in it }.associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }

    private fun show(host: HostDriver, step: String) {
        println("== after: $step")
        runCatching { host.screenTexts() }.getOrElse { listOf("(${it.message})") }.forEach { println("   $it") }
        val file = File(screens, "%02d.png".format(++shot))
        host.saveScreen(file)
        println("   [screen saved: $file]")
    }
}
