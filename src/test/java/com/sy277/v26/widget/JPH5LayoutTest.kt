/*
 * Tests the H5 games example in a bare ComponentActivity. The recommended and recently played tabs
 * choose which list shows, a tile opens its game detail, and a user with no played games sees only
 * the recommended tab. show signs the user in before building the screen, so the example loads
 * that user's lists.
 */
package com.sy277.v26.widget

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

@RunWith(RobolectricTestRunner::class)
class JPH5LayoutTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    private fun show(user: String) {
        host.login(user)
        host.activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also { Examples.all["JPH5Layout"]!!(it) }
        host.settle()
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test fun tabsChooseTheRecommendedOrThePlayedList() {
        show("alice")
        // The recommended tab shows its games once each.
        assertEquals(listOf(1, 1), listOf(count("极速赛车"), count("传奇再现")))
        host.click("近期玩过")
        // After the switch, the recommended-only game is gone and both played games show.
        assertEquals(listOf(0, 1, 1), listOf(count("极速赛车"), count("传奇再现"), count("三国霸业")))
        host.click("热玩H5")
        assertEquals(1, count("极速赛车"))
    }

    @Test fun aTileOpensItsGameDetail() {
        show("alice")
        host.click("萌宠消消")
        host.followStarted()
        val text = host.text()
        // followStarted moves to the detail page, whose text holds the tile's game id and its type
        // 3.
        assertTrue(text, "游戏详情" in text && "gameid: 103" in text && "game_type: 3" in text)
    }

    @Test fun withNoPlayedGamesOnlyTheRecommendedTabShows() {
        show("bob")
        // bob has no played games, so the second tab is absent and only the five genre labels of
        // the recommended tiles show.
        assertEquals(listOf(1, 0, 5), listOf(count("热玩H5"), count("近期玩过"), count("仙侠") + count("策略") + count("休闲") + count("角色") + count("竞速")))
    }
}
