/*
 * Runs one chosen screen under Robolectric and reports what it shows. System properties set the
 * locale, an optional login, the screen and a list of taps or typed texts. A name found in
 * Examples.all is drawn into a bare ComponentActivity, and any other name is loaded as an activity
 * class and launched through Host. After each step, start answers a pending image request, follows
 * a newly started activity, and show prints the text, any toast and the screenshot path for that
 * step.
 */
package com.sy277

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: `mvn -q test -Dtest=Start -Dscreen=<activity class or example> [-Dlogin=user:password]
 * [-Dqualifiers=zh-rCN] [-Dpick=<image file>] [-Dclick=<text>,=<typed text>,...]`. Starts the stand-in server,
 * launches the screen through the manifest, prints its text and writes target/screens/<name>.png, then
 * taps each text (or types one that starts with '=', into the focused field, else the first) and prints the
 * screen again after each.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // The qualifiers default to zh-rCN and are set before any activity is built, so resources
        // resolve for that locale from the first screen.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers") ?: "zh-rCN")
        val host = Host(compose)
        // An empty -Dlogin is skipped. "user:password" splits at the first colon; with no colon,
        // both substringBefore and substringAfter return the whole string, so it serves as user
        // and password.
        System.getProperty("login")?.takeIf { it.isNotEmpty() }?.let { host.login(it.substringBefore(':'), it.substringAfter(':')) }
        val screen = System.getProperty("screen") ?: error("-Dscreen=<activity class or example name>")
        val example = Examples.all[screen]
        if (example != null) {
            // The example gets an activity that is already set up and fills its content itself;
            // settle lets the first composition finish before the screen is read.
            host.activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also { example(it) }
            host.settle()
        } else {
            host.launch(Class.forName(screen))
        }
        // Only the part after the last dot names the screenshots, so
        // com.sy277.v27.JPAccountActivity gives JPAccountActivity, and an example name without
        // dots is kept whole.
        val name = screen.substringAfterLast('.')
        show(host, name, 0)
        // Empty items from doubled commas are dropped. The shots after each step are numbered i +
        // 1, so -Dclick=a,=b writes name-1.png and name-2.png after name.png.
        System.getProperty("click")?.split(',')?.filter { it.isNotEmpty() }?.forEachIndexed { i, c ->
            println("== ${if (c.startsWith("=")) "type" else "tap"} \"${c.removePrefix("=")}\"")
            if (c.startsWith("=")) {
                host.type(c.drop(1))
            } else {
                host.click(c)
            }
            answerPicker(host)
            host.followStarted()?.let { println("== started: $it") }
            show(host, name, i + 1)
        }
    }

    /** The system picker's part: answers an image request with the -Dpick file. */
    private fun answerPicker(host: Host) {
        val activity = host.activity ?: return
        // Only peeks at the request, so one that is not ACTION_GET_CONTENT stays queued for
        // followStarted.
        if (shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action != Intent.ACTION_GET_CONTENT) return
        val request = shadowOf(activity).nextStartedActivityForResult
        // Without -Dpick the request has already been taken off the queue but gets no answer, and
        // the run goes on.
        val file = System.getProperty("pick")?.let(::File) ?: return println("== picker opened; no -Dpick given")
        // The result carries a file Uri as a picker would, and settle lets the screen handle it
        // before the next print.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        host.settle()
    }

    private fun show(host: Host, name: String, step: Int) {
        println(host.text())
        host.toast()?.let { println("toast: $it") }
        // Step 0 uses the bare name and later steps add "-step".
        println("screen: " + host.screenshot(if (step == 0) name else "$name-$step").path)
    }
}
