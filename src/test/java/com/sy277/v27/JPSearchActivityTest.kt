/*
 * Drives JPSearchActivity under Robolectric through Host, typing keywords and checking the result
 * list, the highlighted title, where each card's rows sit, and what a tap on each kind of result
 * starts and records. The fixed counts (23 for 传奇, 4 for 三国) and game ids assert one particular
 * data set, so they change with it. The search history is read back from MMKV under
 * SearchVM.KEY_HISTORY as a JSON array string, newest first.
 */
package com.sy277.v27

import android.content.Intent
import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.text.SpanStyle
import com.sy277.Host
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.jp.highLightSpanStyle
import com.sy277.v27.search.SearchEditor
import com.sy277.v27.search.SearchVM
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class JPSearchActivityTest {
    /**
     * An empty rule launches no activity itself, so each test starts the screen it needs through
     * host.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Lazy, so the Host is built on first use inside the test, while the rule is already applied.
     */
    private val host by lazy { Host(compose) }
    /**
     * A getter rather than a stored value, so it reads whatever activity Host holds at each use,
     * such as the one from a second launch; the cast throws if that activity is not a
     * JPSearchActivity.
     */
    private val vm get() = (host.activity as JPSearchActivity).vm

    /**
     * Every result-based test starts with a fresh screen and one typed keyword.
     */
    private fun search(kw: String) {
        host.launch(JPSearchActivity::class.java)
        host.type(kw)
    }

    /**
     * Null until some tap has recorded a history.
     */
    private fun history() = SearchVM.KEY_HISTORY.let { MMKV.defaultMMKV().decodeString(it) }

    // A tall screen shows the footer after each page, so the pages load to the end.
    @Config(qualifiers = "w360dp-h3000dp")
    @Test fun searchPagesToTheEndClearsAndTellsWhenNothingIsFound() {
        search("传奇")
        // 23 is the whole result set for 传奇, reached only once the last page has loaded, after
        // which the 没有更多了 footer shows.
        assertEquals(23, vm.list.size)
        assertTrue(host.text().contains("没有更多了"))
        // Clearing must empty the shared SearchEditor field and drop the old results along with
        // it.
        host.click("清除")
        assertEquals("", SearchEditor.edit!!.text.toString())
        assertFalse(host.text().contains("热血传奇"))
        host.type("足球")
        // The empty-result message quotes the keyword, and the end-of-list footer must not show
        // when there are no results at all.
        assertTrue(host.text().contains("没有找到与“足球”相关的游戏"))
        assertFalse(host.text().contains("没有更多了"))
    }

    @Test fun emptyKeywordShowsNothingAndBackFinishes() {
        host.launch(JPSearchActivity::class.java)
        // Searching with an empty field must fetch nothing.
        host.click("搜索")
        assertTrue(vm.list.isEmpty())
        host.type("三国")
        assertEquals(4, vm.list.size)
        // Emptying the field from code rather than with 清除 must also drop the four results.
        SearchEditor.edit!!.setText("")
        host.settle()
        assertFalse(host.text().contains("少年三国"))
        host.click("返回")
        assertTrue(host.activity!!.isFinishing)
    }

    @Test fun titleHighlightsTheKeyword() {
        search("霸业")
        val title = compose.onAllNodesWithText("传奇霸业")[0].fetchSemanticsNode().config[SemanticsProperties.Text][0]
        // Each span carrying highLightSpanStyle is turned back into the text it covers; in 传奇霸业
        // the keyword runs from offset 2 to 4, so the list is exactly [霸业], and any second span
        // would fail the check.
        val lit = title.spanStyles.filter { it.item == highLightSpanStyle }.map { title.text.substring(it.start, it.end) }
        assertEquals(listOf("霸业"), lit)
    }

    // Each card's rows keep apart: the titles run from the icon, labels take the summary's row, the custom
    // result's summary comes under its genre.
    @Config(qualifiers = "w360dp-h3000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun resultCardsKeepTheirRows() {
        search("三国")
        // The sibling condition pins the match to one card when the same text appears on several
        // cards.
        fun inCard(text: String, other: String) = host.bounds(hasText(text) and hasAnySibling(hasText(other)))
        val title = inCard("三国志·战略版", "GM版") // the game card
        // Inside the GM版 card, the title and the 281MB size line start at the same left edge.
        assertTrue(title.width > 0 && title.left == inCard("281MB", "GM版").left)
        assertEquals(inCard("281MB", "去参与").left, inCard("三国志·战略版", "去参与").left)
        val label = host.bounds("开服福利")
        // The label sits below the 288MB line of its own card and stays clear of the 仙侠 genre
        // text.
        assertTrue(label.top >= inCard("288MB", "开服福利").bottom && !label.overlaps(inCard("仙侠", "开服福利")))
        assertTrue(host.bounds("三国题材精选").top >= host.bounds("专题").bottom)
    }

    @Test fun gameTapRecordsHistoryAndOpensDetailReservableOrNot() {
        search("传奇")
        // Blanked first, so the check below shows that opening a game that cannot be booked leaves
        // the key empty.
        MMKV.defaultMMKV().encode("GAME_DETAIL_BOOK", "")
        host.click("热血传奇")
        var started = host.followStarted()!!
        assertEquals(FragmentHolderActivity::class.java.name, started.component!!.className)
        assertEquals(false, started.getBundleExtra("args")!!.getBoolean("reserve"))
        assertEquals("", MMKV.defaultMMKV().decodeString("GAME_DETAIL_BOOK"))
        // After the started detail screen is followed, its text carries the tapped game's id.
        assertTrue(host.text().contains("gameid: 1001"))
        // A second launch; vm now reads this new activity.
        host.launch(JPSearchActivity::class.java)
        host.type("复古")
        host.click("复古传奇")
        started = host.followStarted()!!
        // The bookable game opens with reserve true and id 1002, and its id is stored as the
        // string "1002".
        assertEquals(true, started.getBundleExtra("args")!!.getBoolean("reserve"))
        assertEquals(1002, started.getBundleExtra("args")!!.getInt("gameid"))
        assertEquals("1002", MMKV.defaultMMKV().decodeString("GAME_DETAIL_BOOK"))
        // Both taps are recorded, the latest first.
        assertEquals("[\"复古传奇\",\"热血传奇\"]", history())
    }

    @Test fun customResultRecordsHistoryAndOpensItsTarget() {
        search("传奇")
        host.click("传奇合集")
        val started = host.followStarted()!!
        assertEquals(Intent.ACTION_VIEW, started.action)
        // A custom result opens its link through ACTION_VIEW, and its own title goes into the
        // history.
        assertEquals("https://h5.example/zdy/1", started.dataString)
        assertEquals("[\"传奇合集\"]", history())
    }

    @Test fun activityResultRecordsHistoryAndOpensItsPage() {
        search("三国")
        // 去参与 is the button on the activity result.
        host.click("去参与")
        val started = host.followStarted()!!
        assertEquals(BrowserActivity::class.java.name, started.component!!.className)
        assertEquals("https://h5.example/active/2", started.getStringExtra(BrowserActivity.URL))
        // The history records the result's game title, not the button text.
        assertEquals("[\"三国志·战略版\"]", history())
    }
}
