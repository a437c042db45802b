/*
 * Stands in for the device and the user in Robolectric Compose tests. When created, it starts the
 * stub server, signs the user out and registers a browser for web links. It then launches
 * activities, taps and types by visible text, follows started activities, and captures toasts,
 * node bounds, the semantics tree and screenshots. Each action ends with settle, so the next check
 * sees the screen after the looper, the network and composition have caught up.
 */
package com.sy277

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.content.ComponentName
import android.content.IntentFilter
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import com.sy277.app.model.UserInfoModel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.File

/** What Android and the user do around the app under Robolectric: start screens, wait, tap, sign in. */
class Host(private val compose: ComposeTestRule) {
    /**
     * Set by launch to the activity launched last; type and screenshot need it to be set.
     */
    var activity: Activity? = null
    /**
     * Every launched scenario, kept in launch order.
     */
    val scenarios = ArrayList<ActivityScenario<Activity>>()

    init {
        StubServer.start()
        // Starts signed out, so each test picks its own user with login.
        UserInfoModel.getInstance().userInfo = null
        // A web browser is installed, as on a phone: it answers web links.
        val browser = ComponentName("com.android.browser", "com.android.browser.Browser")
        // The browser activity is registered for VIEW with the default category and the http and
        // https schemes, so web links resolve to it.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager).run {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
                addDataScheme("https")
            })
        }
    }

    /**
     * Runs the suspending login to completion on the calling thread.
     */
    fun login(user: String, password: String = "123456") = runBlocking { UserInfoModel.getInstance().login(user, password) }

    fun launch(intent: Intent): Activity {
        val scenario = ActivityScenario.launch<Activity>(intent)
        scenarios += scenario
        // onActivity runs on the main thread and stores the instance it receives.
        scenario.onActivity { activity = it }
        settle()
        return activity!!
    }

    fun launch(cls: Class<*>) = launch(Intent(ApplicationProvider.getApplicationContext(), cls))

    /** Lets the main looper, the network calls and composition run until they are done. */
    fun settle() {
        // Six rounds, each of 300 ms of main-looper time, a compose idle wait and 60 ms of real
        // time. That adds up to 1.8 s of looper time, and the real sleeps give other threads a
        // chance to post back.
        repeat(6) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
            compose.waitForIdle()
            Thread.sleep(60)
        }
    }

    /** Taps the first tappable node showing [text], scrolling the list to it first. */
    fun click(text: String) {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        // Scrolls only when the text is not displayed and a scrollable list exists. A failed
        // scroll is ignored, so the tap below decides whether the call fails.
        if (runCatching { compose.onAllNodes(hasText(text))[0].assertIsDisplayed() }.isFailure && lists.fetchSemanticsNodes().isNotEmpty()) {
            runCatching { lists[0].performScrollToNode(hasText(text)) }
        }
        // Prefers nodes with the text that also have a click action, and falls back to the first
        // node showing the text.
        val tappable = compose.onAllNodes(hasText(text) and hasClickAction())
        (if (tappable.fetchSemanticsNodes().isEmpty()) compose.onAllNodesWithText(text) else tappable)[0].performClick()
        settle()
    }

    /** Types [text] into the focused text field, else the first; with none, appends it to the first Android EditText. */
    fun type(text: String) {
        // A focused field comes first, otherwise the first field with a set-text action; its text
        // is replaced, not appended.
        val focused = compose.onAllNodes(hasSetTextAction() and isFocused())
        val fields = if (focused.fetchSemanticsNodes().isEmpty()) compose.onAllNodes(hasSetTextAction()) else focused
        // When there is no Compose field, the text is appended to the first EditText found
        // depth-first in the window.
        if (fields.fetchSemanticsNodes().isNotEmpty()) fields[0].performTextReplacement(text)
        else editText(activity!!.window.decorView)!!.append(text)
        settle()
    }

    /**
     * Depth-first search that returns the first EditText, checking the view itself first.
     */
    private fun editText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    /** The activity the app started last, as Android would start it, if the manifest has it. */
    fun followStarted(): Intent? {
        // Takes the next started activity off Robolectric's queue, so each call sees a new one;
        // returns null when the queue is empty.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity ?: return null
        // Intents without a component, such as a web link, are returned but not launched.
        if (intent.component != null) launch(intent)
        return intent
    }

    /**
     * Null when no toast has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Where the first node that [matcher] finds lies on the screen (nodes of their own, not merged into a row). */
    fun bounds(matcher: SemanticsMatcher) = compose.onAllNodes(matcher, useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot

    fun bounds(text: String) = bounds(hasText(text))

    /**
     * There is one root per window, dialogs and popups included; each root is printed at full
     * depth and the results are joined with newlines.
     */
    fun text(): String = compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices
        .joinToString("\n") { compose.onAllNodes(isRoot())[it].printToString(Int.MAX_VALUE) }

    fun screenshot(name: String): File {
        val view = activity!!.window.decorView
        // The bitmap is at least 1 by 1, because a bitmap cannot have a zero size and a view that
        // has not been laid out measures 0.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The file goes under target/screens relative to the working directory, and the folder is
        // created if needed. A file with the same name is overwritten.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
