/*
 * Exercises VipActivity for alice, who holds a month card, and bob, who does not: the header, the
 * sheet of played games, the plan tiles that fill PlusDialogHelper, buying through billing, coupon
 * claims and the links to other pages. Outcomes are read back from what VipEndpoints records
 * (plans, orders, coupons), from PlusDialogHelper's static fields, from toasts and from the texts
 * on screen. Logging in comes before each launch so the screen loads for that user.
 */
package com.sy277.v31.vip

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.sy277.Host
import com.sy277.app1.core.view.dlg.PlusDialogHelper
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stub.server.VipEndpoints
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class VipPageTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    /** Taps a control of the scrolling page body, scrolled into view first. */
    private fun tap(text: String) {
        // The first match, since a label can appear more than once; it is scrolled into view first
        // because the click needs the node on screen.
        compose.onAllNodesWithText(text)[0].performScrollTo().performClick()
        host.settle()
    }

    private fun relaunch() {
        // Closes every open scenario so only the newly launched VipActivity remains.
        host.scenarios.forEach { it.close() }
        host.launch(VipActivity::class.java)
    }

    /**
     * True when any node has the text, whether or not it is on screen.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Native graphics mode lets Robolectric really measure the text, which the bounds check below
     * depends on.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun headerByVipState() {
        host.login("alice")
        host.launch(VipActivity::class.java)
        assertTrue(shows("爱丽丝"))
        assertTrue(shows("有效期: 2028-01-01"))
        assertTrue(host.bounds("有效期: 2028-01-01").top >= host.bounds("爱丽丝").bottom) // under the nickname
        host.login("bob")
        host.launch(VipActivity::class.java)
        assertTrue(shows("bob"))
        assertTrue(shows("您还未开通月卡"))
    }

    @Test fun playedSheetShowsAndHides() {
        host.login("alice")
        host.launch(VipActivity::class.java)
        compose.onNodeWithText("星海远征").assertIsDisplayed()
        host.click("我知道了")
        compose.onNodeWithText("星海远征").assertIsNotDisplayed()
    }

    @Test fun planTilesSetThePlanWithFallbacks() {
        host.login("bob")
        // Only the first plan is given in full (level 5, 20, 10 days); the other two are empty
        // objects, so their tiles must fall back to their own values.
        VipEndpoints.plans.clear()
        VipEndpoints.plans += Json.parseToJsonElement("""{"vip_level":5,"total":20,"expiry_time":10,"preferential_amount":50}""")
        repeat(2) { VipEndpoints.plans += Json.parseToJsonElement("{}") }
        host.launch(VipActivity::class.java)
        tap("10天")
        assertEquals(listOf(5, 20, 10), listOf(PlusDialogHelper.type, PlusDialogHelper.rmb, PlusDialogHelper.day))
        // The fallback tiles show 30 days at ¥180 and 90 days at ¥540.
        assertTrue(shows("30天") && shows("¥180") && shows("90天") && shows("¥540"))
        tap("30天")
        // The 30-day fallback sets type 3, rmb 48 and 30 days, not the ¥180 shown on its tile.
        assertEquals(listOf(3, 48, 30), listOf(PlusDialogHelper.type, PlusDialogHelper.rmb, PlusDialogHelper.day))
        tap("90天")
        assertEquals(listOf(4, 135, 90), listOf(PlusDialogHelper.type, PlusDialogHelper.rmb, PlusDialogHelper.day))
    }

    @Test fun buyGoesThroughBilling() {
        host.login("bob")
        host.launch(VipActivity::class.java)
        tap("7天")
        tap("立即开通")
        // While unpaid, the screen toasts 未支付, places no order and still shows no card.
        assertEquals("省钱月卡：未支付", host.toast())
        assertTrue(VipEndpoints.orders.isEmpty() && shows("您还未开通月卡"))
        // Forces a paid result; finally puts it back because this is static state that would carry
        // into later tests.
        PlusDialogHelper.setPaidForTest(true)
        try {
            tap("立即开通")
        } finally {
            PlusDialogHelper.setPaidForTest(false)
        }
        // Exactly one order is placed, for the 7 days that were chosen.
        assertEquals(7, VipEndpoints.orders.single()["day"]!!.jsonPrimitive.int)
        // The new expiry is today plus 7 days.
        assertTrue(shows("有效期: " + LocalDate.now().plusDays(7)))
    }

    @Test fun couponBranches() {
        host.login("bob")
        host.launch(VipActivity::class.java)
        tap("立即领取")
        // A user without a card gets a toast rather than a claim.
        assertEquals("请购买月卡后领取福利", host.toast())
        host.login("alice")
        relaunch()
        host.click("我知道了")
        tap("立即领取")
        // alice's claim is recorded once, under uid 1.
        assertEquals(1, VipEndpoints.coupons.single()["uid"]!!.jsonPrimitive.int)
        host.click("关闭")
        assertTrue(!shows("关闭"))
        // A second tap after the dialog is closed opens no dialog and records no second claim.
        tap("立即领取")
        assertTrue(!shows("关闭") && VipEndpoints.coupons.size == 1)
        // With the record cleared, a fresh screen claims again, and this time the dialog is closed
        // with 知道了.
        VipEndpoints.coupons.clear()
        relaunch()
        host.click("我知道了")
        tap("立即领取")
        host.click("知道了")
        assertTrue(!shows("关闭"))
    }

    @Test fun linksOpenTheirPagesAndBackFinishes() {
        host.login("bob")
        val vip = host.launch(VipActivity::class.java)
        for ((link, page) in listOf("省钱月卡使用规则" to PageVipRule::class, "开通记录" to PageVipRecord::class,
                "领取记录" to PageVipCoupon::class, "月卡特权" to Zk01GameListFragment::class)) {
            tap(link)
            // Every link starts a host activity whose fragment extra names the page class;
            // nextStartedActivity takes one start off the queue per link.
            assertEquals(page.java.name, shadowOf(vip.application).nextStartedActivity.getStringExtra("fragment"))
        }
        host.click("返回")
        assertTrue(vip.isFinishing)
    }
}
