/*
 * Checks MiluActivity's home feed against routes of the stub server: the sections render in order,
 * ads and games open their targets, a failed load leaves only a toast, and sections that are
 * missing or empty in the JSON draw nothing. Lower sections of the lazy list are scrolled into
 * view before they are checked, since they are not composed before that. Tests that override the
 * /milu/index route first touch host and only then launch the activity.
 */
package com.sy277.v28

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.sy277.Host
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.v28.milu.MiluActivity
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.StubError
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
class MiluPageTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    /**
     * Scrolls the first scrollable list until a node matching m is composed and in view.
     */
    private fun scrollTo(m: SemanticsMatcher) = compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(m)
    /**
     * The node's top edge in root coordinates, used to compare vertical order.
     */
    private fun top(m: SemanticsMatcher) = compose.onNode(m).fetchSemanticsNode().boundsInRoot.top

    @Test fun feedShowsSectionsAndAdsOpenTheirLinks() {
        host.launch(MiluActivity::class.java)
        compose.onNodeWithContentDescription("新服开启 登录送豪礼").assertExists()
        compose.onNodeWithText("星辰传说").assertExists()
        // bkcw: the lead game, then the pos_7 plaque, then the rest.
        scrollTo(hasText("修仙问道"))
        val order = listOf(hasText("三国群英志"), hasContentDescription("广告位7"), hasText("修仙问道")).map(::top)
        // The tops must already be ascending, so sorting leaves the list unchanged.
        assertEquals(order.sorted(), order)
        listOf("樱花学园", "天涯明月", "仙侠").forEach { scrollTo(hasText(it)); compose.onNodeWithText(it).assertExists() }
        scrollTo(hasContentDescription("广告位1"))
        compose.onNodeWithContentDescription("广告位1").performClick()
        val started = host.followStarted()!!
        assertEquals(Intent.ACTION_VIEW, started.action)
        // Ad slot 1 opens its link through ACTION_VIEW.
        assertEquals("https://www.example.com/milu/recharge", started.dataString)
    }

    @Test fun nothingShowsUntilTheFeedLoads() {
        // Reading host only forces the lazy Host to be built here, before the route override
        // below.
        host
        StubServer.route("/milu/index") { throw StubError(500, "服务器繁忙") }
        host.launch(MiluActivity::class.java)
        assertEquals("服务器繁忙", host.toast())
        // No scrollable list exists at all: nothing of the feed is composed when the load fails.
        assertEquals(0, compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().size)
    }

    @Test fun missingSectionsDrawNothing() {
        host
        // Only the ecy grid, an empty bkcw list and an empty plaque set.
        StubServer.route("/milu/index") {
            Json.parseToJsonElement("""{"milu_table_plaque_1": {}, "milu_index_page_bkcw": {"list": []},
                "milu_index_page_ecy": {"list": [{"gameid": 7, "gamename_a": "甲"}, {"gameid": 8, "gamename_a": "乙"}]}}""")
        }
        host.launch(MiluActivity::class.java)
        // Unmerged, so every text node is collected once; the only texts may be the two grid
        // names, in order.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
        assertEquals(listOf("甲", "乙"), texts)
        // The empty plaque set and the empty bkcw list leave no image or ad with a content
        // description.
        assertEquals(0, compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)).fetchSemanticsNodes().size)
    }

    @Test fun aGameOfEachListKindOpensItsDetail() {
        host.launch(MiluActivity::class.java)
        // Boutique row, game row, grid.
        listOf("星辰传说" to "gameid: 101", "修仙问道" to "gameid: 202", "次元旅人" to "gameid: 405").forEach { (name, id) ->
            scrollTo(hasText(name))
            // The first match is taken because a name can appear in more than one section.
            compose.onAllNodes(hasText(name)).onFirst().performClick()
            assertEquals(FragmentHolderActivity::class.java.name, host.followStarted()!!.component!!.className)
            // On failure the message is the whole page text.
            assertTrue(host.text(), host.text().contains(id))
        }
        // The text read at this point is from the last followed detail, the grid game 次元旅人, which
        // must carry game_type 3.
        assertTrue(host.text().contains("game_type: 3"))
    }
}
