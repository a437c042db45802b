/*
 * Tests the new-games screen's tabs with native graphics, so text has its real size and the bounds
 * of two labels can be checked for overlap. Each test launches ComposeNewGameActivity and reads
 * its text dump, the NewGameViewModel list and paging flag, and the intents it starts. opensDetail
 * taps a game and follows the started FragmentHolderActivity to check the detail page's game id.
 * The third-party tab opens its downloads with ACTION_VIEW instead. The stub.week system property
 * chooses the week tab's empty case and is cleared in finally.
 */
package com.sy277.v26

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.sy277.Host
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.R
import com.sy277.v26.compose.ComposeNewGameActivity
import com.sy277.v26.vm.NewGameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real size
class NewGameTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    /**
     * Takes the next started intent off the queue, or returns null when the tap started nothing.
     */
    private fun started(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity

    /** Taps [name] and checks that the game detail page opens with [id]. */
    private fun opensDetail(name: String, id: Int) {
        host.click(name)
        // followStarted must return the intent; host.text() then reads the opened detail page.
        val intent = host.followStarted()!!
        assertEquals(FragmentHolderActivity::class.java.name, intent.component!!.className)
        assertTrue(host.text(), host.text().contains("游戏详情") && host.text().contains("gameid: $id"))
    }

    @Test fun firstScreenPagesUntilEmptyAndShowsBadges() {
        val activity = host.launch(ComposeNewGameActivity::class.java) as ComposeNewGameActivity
        val vm = ViewModelProvider(activity)[NewGameViewModel::class.java]
        val text = host.text()
        listOf("12月16日 今日首发", "7.5折", "开始玩", "满V", "指尖修仙，轻松挂机", "356.2MB", "H5游戏")
            .forEach { assertTrue(it, text.contains(it)) }
        // A fourth label in the data must not be drawn.
        assertFalse(text.contains("第四个标签")) // at most three labels
        // If the two bounds overlapped, the second name would be running into the size label.
        assertFalse(host.bounds("双端互通").overlaps(host.bounds("356.2MB"))) // the second name sits beside the name
        repeat(5) { // scrolls to the loading row, which loads the next page, until the server has none
            // Scrolling to index sfList.size reaches the loading row after the last item, which
            // asks for the next page. Once hasMore is false, a round only settles; five rounds are
            // more than the pages the server returns.
            if (vm.hasMore.value) compose.onNode(hasScrollToIndexAction()).performScrollToIndex(vm.sfList.size)
            host.settle()
        }
        // The 9 items are three day headers plus six games.
        assertEquals(9, vm.sfList.size) // three days, six games
        assertFalse(vm.hasMore.value)
        assertTrue(host.text().contains("12月14日") && !host.text().contains("加载中"))
        opensDetail("暗影猎手", 106)
    }

    @Test fun weekRankingAndItsEmptyCase() {
        host.launch(ComposeNewGameActivity::class.java)
        host.click("一周新游")
        val text = host.text()
        // Ranks 1-3 are images, later ranks numbers; free beats H5 and discount, H5 beats discount.
        assertTrue(text.contains("[4, 机甲风暴") && text.contains("[5, 开心农场"))
        // With "[1, " absent, rank 1 is not drawn as text. With the 9折 and 6折 labels absent, the
        // discount is hidden on rows that are free or H5.
        assertFalse(text.contains("[1, ") || text.contains("9折") || text.contains("6折"))
        assertTrue(text.contains("3.8折") && text.contains("开始玩"))
        // Rank one's name and its size label must not overlap at real text size.
        assertFalse(host.bounds("周榜第一").overlaps(host.bounds("688MB")))
        opensDetail("龙城霸主", 201)

        System.setProperty("stub.week", "empty")
        try {
            // Closing the earlier scenarios leaves only the new screen, so the tab tap reaches it.
            host.scenarios.forEach { it.close() } // else the tap goes to the first screen's tab
            val view = host.launch(ComposeNewGameActivity::class.java).window.decorView
            host.click("一周新游")
            assertFalse(host.text().contains("机甲风暴"))
            // The empty view draws the placeholder image.
            val placeholder = BitmapFactory.decodeResource(view.resources, R.mipmap.img_empty_data_2)
            // The colour at the centre of the placeholder image is the colour searched for on the
            // screen.
            val color = placeholder.getPixel(placeholder.width / 2, placeholder.height / 2)
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            // The whole screen is drawn into a bitmap; any pixel on its vertical centre line that
            // matches the colour counts as the placeholder being drawn.
            assertTrue((0 until screen.height).any { screen.getPixel(screen.width / 2, it) == color })
        } finally {
            System.clearProperty("stub.week")
        }
    }

    @Test fun gameRowsOpenDetailAndThirdRowsOpenBrowser() {
        host.launch(ComposeNewGameActivity::class.java)
        host.click("第三方游戏")
        // the genre stays in its row, beside the second name at the row's foot
        val (genre, second) = host.bounds("策略") to host.bounds("官方版")
        // The genre's bottom is at or above the second name's bottom, and its left edge is at or
        // past that name's right edge, so the two sit side by side.
        assertTrue(genre.bottom <= second.bottom && genre.left >= second.right)
        host.click("街头篮球") // no download url
        // A row without a download URL starts nothing.
        assertNull(started())
        host.click("海岛奇兵")
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // A row with a URL opens it in a browser through ACTION_VIEW.
        assertEquals("https://dl.example/haidao.apk", intent.dataString)
        host.click("新游推荐")
        assertFalse(host.bounds("新服开启").overlaps(host.bounds("512MB")))
        opensDetail("九州仙侠传", 301)
    }

    @Test fun stringIdsMustBothParse() {
        host.launch(ComposeNewGameActivity::class.java)
        // A non-numeric id or a null type starts nothing; only when both parse is the detail
        // started, with gameid 12 and game_type 3 as ints.
        ComposeNewGameActivity.goGameDetail("12a", "1")
        ComposeNewGameActivity.goGameDetail("12", null)
        assertNull(started())
        ComposeNewGameActivity.goGameDetail("12", "3")
        val args = started()!!.getBundleExtra("args")!!
        assertEquals(12, args.getInt("gameid"))
        assertEquals(3, args.getInt("game_type"))
    }
}
