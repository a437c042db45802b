/*
 * Tests the header navigation example drawn into a bare ComponentActivity. Each tap must bring up
 * its route's page label, and the unread badge follows the signed-in user. The search field and
 * the download button show only on tab zero. HeaderNavigationLayout.index is read after taps. The
 * API-level test overrides Build.VERSION.SDK_INT by reflection and restores it in finally.
 */
package com.sy277.v26.widget

import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.sy277.Examples
import com.sy277.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HeaderNavigationLayoutTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    private fun show() {
        host.activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also { Examples.all["HeaderNavigationLayout"]!!(it) }
        host.settle()
    }

    /**
     * Counts nodes whose text equals the given text exactly.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test fun tapsReachTheirRoutesAndTheBadgeShowsTheUnreadCount() {
        host.login("alice")
        show()
        // alice's unread count of 5 shows in two nodes.
        assertEquals(2, count("5"))
        assertEquals(1, count("页面: home"))
        val field = host.bounds("仙侠") // between the logo and the download button
        // The search field lies horizontally between the logo and the download button.
        assertTrue(field.left >= host.bounds("游戏盒").right && field.right <= host.bounds("下载APP").left)
        for ((tap, route) in listOf("仙侠" to "search", "消息" to "message_list", "下载APP" to "download_app", "游戏盒" to "home")) {
            host.click(tap)
            // The tap text goes in as the assertion message, so a failure names the tap that
            // missed its route.
            assertEquals(tap, 1, count("页面: $route"))
        }
    }

    @Test fun onlyTabZeroShowsTheSearchFieldAndTheDownloadButton() {
        host.login("alice")
        show()
        // the search field does not hold back
        (host.activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(host.activity!!.isFinishing)
        assertEquals(1, count("排行")) // the plain header (no style) has no tabs
        host.click("排行")
        // The rank tab is index 2, and leaving tab zero hides both the search field and the
        // download button.
        assertEquals(2, HeaderNavigationLayout.index.value)
        assertEquals(1, count("页面: rank"))
        assertEquals(0, count("仙侠") + count("下载APP"))
        host.click("精选")
        assertEquals(1, count("页面: home"))
        // Back on tab zero, the search field and the download button show again, four nodes in
        // all.
        assertEquals(4, count("仙侠") + count("下载APP"))
    }

    @Test fun belowApi26NoDownloadButtonAndNoBadgeWithoutUnreadMessages() {
        val sdk = Build.VERSION.SDK_INT
        // SDK level 25 is below 26, where the download button is not shown.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            host.login("bob")
            show()
            assertEquals(2, count("仙侠"))
            assertEquals(0, count("下载APP"))
            // bob has no unread messages, so no "0" badge is drawn.
            assertEquals(0, count("0"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
