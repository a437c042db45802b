/*
 * Tests the PLUS member page against the server's plus endpoints, on a fixed 360x780dp Chinese
 * screen so that positions can be compared. open signs a user in, or clears the user, then
 * launches. The checks read semantics text, the PlusJPVM state and the intents the page starts.
 * Server data changes by rewriting PlusEndpoints.plus and bumping the static
 * JPPlusActivity.freshKey, which makes the page reload. Because freshKey keeps its value across
 * tests, checks compare it with its value from before a step, never with a fixed number.
 */
package com.sy277.jp.page.plus

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.sy277.Host
import com.sy277.app.AppBuildConfig
import com.sy277.app.core.view.login.LoginFragment
import com.sy277.app.model.UserInfoModel
import com.sy277.app1.core.view.dlg.PlusDialogHelper
import com.sy277.jp.vm.PlusJPVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.server.PlusEndpoints
import stub.server.with

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w360dp-h780dp")
class JPPlusActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    private fun open(user: String?): Activity {
        // Passing null clears the stored user, so the page finds nobody signed in.
        if (user == null) UserInfoModel.getInstance().userInfo = null else host.login(user)
        return host.launch(JPPlusActivity::class.java)
    }

    /**
     * True when some node's text equals the given text exactly; unlike host.text().contains, a
     * longer string that holds it does not count.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * ViewModelProvider on the same activity returns the page's own PlusJPVM, so writes to it
     * change what the screen shows.
     */
    private fun vm(a: Activity) = ViewModelProvider(a as ComponentActivity)[PlusJPVM::class.java]
    /**
     * Takes the next intent started from the application and removes it from the queue, so each
     * call sees a new one.
     */
    private fun started() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity

    @Test
    fun signedOutOpensLoginAndFinishes() {
        val a = open(null)
        assertTrue(a.isFinishing)
        // When signed out, the page starts the login fragment and closes itself.
        assertEquals(LoginFragment::class.java.name, started().getStringExtra("fragment"))
    }

    @Test
    fun signedInLoadsAndReloadsOnFreshKey() {
        open("alice")
        assertTrue(shows("PLUS会员 Lv.2") && shows("PLUS会员到期：2099-01-15") && shows("VIP到期：2099-03-01"))
        // Entry 1 is alice's; lowering her vip_level shows up only after the reload that freshKey
        // triggers.
        PlusEndpoints.plus[1] = PlusEndpoints.plus[1]!!.with("vip_level" to 1)
        JPPlusActivity.freshKey.intValue++
        host.settle()
        assertTrue(shows("PLUS会员 Lv.1"))
    }

    @Test
    fun titleBarRecordAndBack() {
        val a = open("alice")
        host.click("购买记录")
        val intent = started()
        assertEquals(PlusRecordFragment::class.java.name, intent.getStringExtra("fragment"))
        // The record fragment gets the first purchase record already formatted, under the key "1"
        // in its args.
        assertEquals("2026-10-16 20:15  90天  ¥150", intent.getBundleExtra("args")!!.getString("1"))
        host.click("返回")
        assertTrue(a.isFinishing)
    }

    @Test
    fun dailyClaims() {
        val a = open("alice")
        host.click("立即领取")
        assertEquals("领取成功", host.toast())
        assertTrue(shows("已领取"))
        host.click("领代金券")
        // Type 0 with no coupon taken shows the claim button again, now on the coupon tab.
        vm(a).getCouponType.intValue = 0
        vm(a).isGetCoupon.value = false
        host.settle()
        val button = compose.onAllNodesWithText("立即领取").fetchSemanticsNodes()[0].boundsInRoot
        // On the coupon tab the claim button must lie in the right half of the window.
        assertTrue(button.left > a.window.decorView.width / 2)
        host.click("立即领取")
        val intent = started()
        assertEquals(ChooseVipFragment::class.java.name, intent.getStringExtra("fragment"))
        // Claiming the coupon opens the VIP picker fragment, with the coupon's use case in its
        // args.
        assertEquals("5元0.1折代金券", intent.getBundleExtra("args")!!.getString("useCase"))
    }

    @Test
    fun claimButtonConditions() {
        val a = open("alice")
        // Type: 0 nothing claimed yet, 1 the 福利币, 2 the 代金券, -1 nothing to claim.
        for ((type, coin, coupon) in listOf(Triple(0, true, true), Triple(1, true, false), Triple(2, false, true), Triple(-1, false, false))) {
            // Each type is written straight into the view model, then each tab is checked for
            // whether the claim button shows.
            vm(a).getCouponType.intValue = type
            host.click("领福利币")
            assertEquals("coin $type", coin, shows("立即领取"))
            host.click("领代金券")
            assertEquals("coupon $type", coupon, shows("立即领取"))
        }
    }

    @Test
    fun plansMapAndBuyUnpaid() {
        val a = open("alice")
        assertTrue(shows("90天") && shows("¥150开通") && shows("·赠送165福利币") && shows("·赠送45张5元0.1折代金券"))
        host.click("7天")
        assertTrue(shows("¥15开通") && shows("·赠送15福利币") && shows("·赠送3张5元0.1折代金券"))
        host.click("30天")
        assertTrue(shows("¥50开通") && shows("·赠送50福利币") && shows("·赠送15张5元0.1折代金券"))
        // The key is read before buying, so the unpaid and paid cases differ only in whether
        // freshKey moves.
        val key = JPPlusActivity.freshKey.intValue
        host.click("¥50开通")
        assertEquals("PLUS会员30天：未支付", host.toast())
        assertEquals(key, JPPlusActivity.freshKey.intValue)
        // PlusDialogHelper keeps the last plan chosen: 30 days for 50.
        assertEquals(30 to 50, PlusDialogHelper.day to PlusDialogHelper.rmb)
        try {
            // The forced paid flag is reset in finally, so a failed check here cannot make
            // purchases in other tests look paid.
            PlusDialogHelper.setPaidForTest(true)
            host.click("¥50开通")
            // A paid purchase bumps freshKey exactly once, which reloads the page.
            assertEquals(key + 1, JPPlusActivity.freshKey.intValue)
        } finally {
            PlusDialogHelper.setPaidForTest(false)
        }
        host.click("?")
        assertTrue(shows("关闭"))
        host.click("关闭")
        assertFalse(shows("关闭"))
        host.click("?")
        // Back closes the open help dialog without finishing the page.
        Espresso.pressBack()
        host.settle()
        assertFalse(shows("关闭") || a.isFinishing)
    }

    @Test
    fun newMemberPriceAndNinetyDayFlag() {
        try {
            // NOT_ZDY_APP is static, so it is set back to true in finally.
            AppBuildConfig.NOT_ZDY_APP = false
            open("bob")
            assertTrue(shows("未开通PLUS会员") && shows("开通PLUS会员") && shows("首开7折"))
            // As a new member, bob sees no 90-day plan, the first-purchase price of 35 on the
            // 30-day plan and no claim button.
            assertTrue(!shows("90天") && shows("¥35开通") && !shows("立即领取"))
            // bob buys: no longer new, the 30-day price and its button go back to 50 together
            PlusEndpoints.plus[2] = PlusEndpoints.plus[2]!!.with("never_plus" to false)
            // After the reload, the event-price label and the price of 50 show together.
            JPPlusActivity.freshKey.intValue++
            host.settle()
            assertTrue(shows("活动价") && shows("¥50开通"))
        } finally {
            AppBuildConfig.NOT_ZDY_APP = true
        }
    }
}
