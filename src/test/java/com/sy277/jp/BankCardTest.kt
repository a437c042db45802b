/*
 * Checks the two bank card pages. The bind page shows the amount held in PayDataHelper and closes
 * from its first clickable node. The card list shows each signed-in user's cards from the server,
 * or the empty state when there are none.
 */
package com.sy277.jp

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.sy277.Host
import com.sy277.jp.page.bank.JPBindNewCardActivity
import com.sy277.jp.page.bank.JPMyBankCardActivity
import com.sy277.v22.PayDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankCardTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    @Test fun bindPageShowsTheAmountAndBackCloses() {
        // The amount is set before the launch because the page reads it while it builds; 12.5
        // shows with two decimals as 12.50.
        PayDataHelper.instance.mAmount = 12.5
        val page = host.launch(JPBindNewCardActivity::class.java)
        assertTrue(host.text().contains("[¥ 12.50]") && host.text().contains("4.银联支付仅支持中国大陆地区开户的银行卡。"))
        // The first clickable node in the tree is taken as the back button, and the page must be
        // finishing once it settles.
        compose.onAllNodes(hasClickAction())[0].performClick()
        host.settle()
        assertTrue(page.isFinishing)
    }

    @Test fun myCardsListsTheUsersCardsOrTheEmptyState() {
        host.login("alice")
        host.launch(JPMyBankCardActivity::class.java)
        assertEquals(listOf("招商银行 信用卡 尾号3821", "中国银行 储蓄卡 尾号6612"),
            Regex("\\[(\\S+ \\S+卡 尾号\\d+)]").findAll(host.text()).map { it.groupValues[1] }.toList())
        host.login("bob")
        host.launch(JPMyBankCardActivity::class.java)
        assertTrue(host.text().contains("暂无绑定的银行卡"))
    }
}
