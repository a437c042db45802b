/*
 * Tests the pay page for alice against the server's bank endpoints. Each test resets
 * JPPayActivity.state to 0 before a fresh launch, because that state is static. order fills the
 * shared form: it agrees to the protocol, types the holder's name and ID number, then taps the
 * given pay button. BankEndpoints.orders shows what the server received, and the page's text and
 * toasts show what it said.
 */
package com.sy277.jp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import com.sy277.Host
import com.sy277.jp.page.bank.JPBindNewCardActivity
import com.sy277.jp.page.pay.JPPayActivity
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.BankEndpoints

@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    @Before fun start() {
        // Without this reset, a step reached in an earlier test would carry over into this launch.
        JPPayActivity.state.value = 0
        host.login("alice")
        host.launch(JPPayActivity::class.java)
    }

    // Its focused fields keep a cursor blinking: the screens close, so that later tests' Compose gets idle.
    @After fun close() = host.scenarios.forEach { it.close() }

    private fun type(hint: String, text: String) {
        // The field is matched by its hint together with a set-text action, so a plain label with
        // the same text is never typed into.
        compose.onNode(hasText(hint) and hasSetTextAction()).performTextInput(text)
        host.settle()
    }

    private fun order(payText: String) {
        host.click("我已阅读并同意《银联快捷支付服务协议》")
        type("请输入持卡人姓名", "张三")
        type("请输入持卡人身份证号", "110101199001011234")
        host.click(payText)
    }

    @Test fun cashBoxMakesTheOrderForTheForm() {
        assertTrue(host.text().contains("¥ 12.50"))
        host.click("信用卡支付")
        // Paying before agreeing only shows a toast, and no order is made.
        assertEquals("请先阅读并同意《银联快捷支付服务协议》", host.toast())
        order("信用卡支付")
        val made = BankEndpoints.orders.values.last()
        // The newest order made must carry card id 11 and the holder name typed by order.
        assertEquals("11" to "张三", made["card_id"]!!.jsonPrimitive.content to made["name"]!!.jsonPrimitive.content)
        assertTrue(host.text().contains("确认支付"))
        host.click("获取验证码")
        assertEquals("验证码已发送至尾号0000的手机", host.toast())
        // After the code is sent, the button shows a bracketed countdown in seconds.
        assertTrue(Regex("\\[\\d+s]").containsMatchIn(host.text()))
    }

    @Test fun creditCardNeedsCvnOfThreeAndValidity() {
        order("信用卡支付")
        host.click("确认提交")
        assertEquals("请填写信用卡安全码(3位数)", host.toast())
        type("请输入信用卡安全码", "12")
        host.click("确认提交")
        assertEquals("请填写信用卡安全码(3位数)", host.toast())
        // The CVN field now shows "12", so it is found by that text, and "3" is appended to make
        // three digits.
        compose.onNode(hasText("12") and hasSetTextAction()).performTextInput("3")
        host.click("确认提交")
        assertEquals("请选择信用卡有效期", host.toast())
        // The validity date is picked in a dialog (month, then year, then confirm); December 2029
        // then shows as 12/29.
        host.click("请选择有效期")
        host.click("12月")
        host.click("2029年")
        host.click("确定")
        assertTrue(host.text().contains("12/29"))
        host.click("确认提交")
        // Once the form is valid, the submit reaches the server, which reports the order as
        // unpaid.
        assertEquals("银联支付：未支付", host.toast())
    }

    @Test fun sheetSelectsTheCardAndBindsNew() {
        host.click("付款银行卡")
        host.click("中国银行 储蓄卡 尾号6612")
        val text = host.text()
        // Choosing a card in the sheet changes the payment row, the pay button's label and the
        // hint to the debit card ones.
        assertTrue(text.contains("[付款银行卡, 中国银行 储蓄卡 尾号6612,  >]") && text.contains("储蓄卡支付") && text.contains("温馨提示：储蓄卡"))
        // A debit card is submitted without validity and CVN.
        order("储蓄卡支付")
        // The debit form shows a different card tail and no CVN field, so submitting needs
        // neither.
        assertTrue(host.text().contains("尾号8866") && !host.text().contains("安全码"))
        host.click("确认提交")
        assertEquals("银联支付：未支付", host.toast())
        host.click("付款银行卡")
        host.click("+ 添加新银行卡")
        // The sheet's add row starts the bind page, checked by the class of the intent it started.
        assertEquals(JPBindNewCardActivity::class.java.name, host.followStarted()?.component?.className)
    }
}
