/*
 * Provides the composable rows of the UnionPay pay form and the pay action behind them. The rows
 * read the card list, the chosen card, the code and the countdown label as Compose state from
 * BankCardVM or from the caller, so they redraw when those change. The card sheet is a
 * ModalBottomSheetState that the title bar and card row open and close in a coroutine. pay checks
 * that the agreement toggle is 1 before asking the view model for an order.
 */
package com.sy277.jp.page.pay

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.hjq.toast.Toaster
import com.sy277.app.R
import com.sy277.app.core.data.model.pay.BankCard
import com.sy277.jp.c3
import com.sy277.jp.c6
import com.sy277.jp.c9
import com.sy277.jp.cMain
import com.sy277.jp.component.FormRow
import com.sy277.jp.component.Input
import com.sy277.jp.component.TitleBar
import com.sy277.jp.rCS7
import com.sy277.jp.vm.BankCardVM
import com.sy277.jp.white
import com.sy277.v22.PayDataHelper
import com.sy277.v31.T
import com.sy277.v31.click
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

/** The UnionPay mark and title: heads the pay page and the card sheet. */
@Composable
fun unionPayHeader() {
    Row(Modifier.fillMaxWidth().background(white).padding(15.dp, 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.mipmap.ic_store_dlg_union), null, Modifier.size(24.dp))
        T("银联支付", Modifier.padding(start = 8.dp), c3, 16, bold = true)
    }
}

/** The pay form's title bar: back closes the card sheet when it is open, else the page. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun unionPayNav(scope: CoroutineScope, state: ModalBottomSheetState) {
    TitleBar("确认支付", {
        // hide() suspends while it animates, so it runs in the given scope. When the sheet is
        // already hidden, back finishes the open pay page, and does nothing if none is registered.
        if (state.isVisible) scope.launch { state.hide() } else JPPayActivity.activity?.finish()
    })
}

/** The chosen card; a tap opens the card sheet. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun unionPayCard(scope: CoroutineScope, state: ModalBottomSheetState, card: State<BankCard>) =
    unionPayCard(card.value, Modifier.click { scope.launch { state.show() } })

/** The "付款银行卡" row showing [card]. */
@Composable
fun unionPayCard(card: BankCard, modifier: Modifier) {
    FormRow("付款银行卡", modifier) {
        bankCardText(card)
        Spacer(Modifier.weight(1f))
        // The weight(1f) spacer pushes the arrow to the row's end.
        T(" >", c9, 14)
    }
}

@Composable
fun unionPayPhone(phone4: State<String>) {
    // Shows the value as given after the 尾号 prefix.
    FormRow("预留手机号") { T("尾号${phone4.value}", c6, 14) }
}

/** The SMS code field, and the button that has the code sent, counting down after a send. */
@Composable
fun unionPayCode(vm: BankCardVM, card: State<BankCard>, code: MutableState<String>, codeStr: State<String>) {
    FormRow("验证码") {
        BasicTextField(
            code.value, { code.value = it }, Modifier.weight(1f), singleLine = true,
            textStyle = TextStyle(color = c3, fontSize = 14.sp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            decorationBox = { field -> Box { if (code.value.isEmpty()) T("请输入短信验证码", c9, 14); field() } }
        )
        // The label is in the main colour only while it equals BankCardVM.CODE; any other text,
        // such as a countdown, is grey. Each tap calls sendCode with the card chosen at that
        // moment.
        T(codeStr.value, Modifier.click { vm.sendCode(card.value) }, if (codeStr.value == BankCardVM.CODE) cMain else c9, 14)
    }
}

/** A card as one line: bank, kind and the number's last digits. */
@Composable
fun bankCardText(card: BankCard) {
    // A card with no id, such as an empty BankCard(), shows the choose-a-card placeholder.
    if (card.id == null) return T("请选择银行卡", c9, 14)
    // isCredit picks the credit or debit label, and card_no is shown as given after the 尾号 prefix.
    T("${card.bank_name} ${if (card.isCredit) "信用卡" else "储蓄卡"} 尾号${card.card_no}", c3, 14)
}

@Composable
fun bindCardText() {
    T("+ 添加新银行卡", cMain, 14)
}

@Composable
fun unionPayFooter() {
    T("仅支持中国大陆地区开户的银联卡", c9, 12)
}

/** The card to pay with, found among the user's cards by [selectedId]; a tap opens or closes the sheet. */
@Composable
fun CreditCardListBox(vm: BankCardVM, selectedId: Int, isCreditCard: Boolean, onClick: () -> Unit) {
    val cards = vm.list.collectAsState()
    // A null list or no card with a matching id falls back to an empty BankCard(), so the row
    // shows the placeholder.
    unionPayCard(cards.value?.firstOrNull { it?.id == selectedId } ?: BankCard(), Modifier.padding(top = 10.dp).click(onClick))
}

/** The service agreement ([selected] 1 when accepted, tapped to flip) and the pay button for [card]. */
@Composable
fun CashBoxListBox(isCreditCard: Boolean, onPay: () -> Unit, onToggle: (Boolean) -> Unit, card: BankCard, selected: Int) {
    Column(Modifier.fillMaxWidth().padding(top = 10.dp).background(white).padding(15.dp, 5.dp)) {
        // Tapping the text row sends true for any selected value other than 1, and false when it
        // is 1.
        Row(Modifier.click { onToggle(selected != 1) }, verticalAlignment = Alignment.CenterVertically) {
            // The checkbox passes its own new checked value to the same onToggle.
            Checkbox(selected == 1, onToggle, colors = CheckboxDefaults.colors(checkedColor = cMain))
            T("我已阅读并同意《银联快捷支付服务协议》", c6, 12)
        }
        Box(
            Modifier.fillMaxWidth().height(44.dp).background(cMain, rCS7).click(onPay),
            contentAlignment = Alignment.Center
        ) { T(if (isCreditCard) "信用卡支付" else "储蓄卡支付", white, 15) }
    }
}

/** The cash box's pay: once the agreement is accepted, asks for the order that the pay form completes. */
fun pay(vm: BankCardVM, selected: Int, phone4: String, name: String, idNo: String) {
    // Only exactly 1 counts as accepted; any other value shows the toast and returns without
    // calling order.
    if (selected != 1) {
        Toaster.show("请先阅读并同意《银联快捷支付服务协议》")
        return
    }
    vm.order(phone4, name, idNo)
}

/** The card holder's name ([isName]) or ID number; [onDone] runs on the keyboard's done key. */
@Composable
fun err(isName: Boolean, value: String, onValueChange: (String) -> Unit, onDone: () -> Unit) {
    // Both fields use the text keyboard, including the ID number.
    if (isName) Input(value, "持卡人", "请输入持卡人姓名", false, onValueChange, onDone)
    else Input(value, "身份证号", "请输入持卡人身份证号", false, onValueChange, onDone)
}

@Composable
fun unionPayTips() {
    T("温馨提示：储蓄卡支付无需填写有效期和安全码，验证码将发送至银行预留手机号。", Modifier.padding(15.dp), c9, 12)
}

/** The amount to pay, in a bar at the bottom of the area it is given. */
@Composable
fun payPriceText(modifier: Modifier) {
    // BottomCenter pins the 50dp bar to the bottom of the area the modifier gives it.
    Box(modifier, contentAlignment = Alignment.BottomCenter) {
        Row(Modifier.fillMaxWidth().height(50.dp).background(white).padding(horizontal = 15.dp), verticalAlignment = Alignment.CenterVertically) {
            T("应付金额：", c3, 14)
            // Locale.CHINESE keeps the dot decimal separator, and %.2f always shows two decimals:
            // an mAmount of 12.5 shows as "¥ 12.50".
            T("¥ ${String.format(Locale.CHINESE, "%.2f", PayDataHelper.instance.mAmount)}", cMain, 18, bold = true)
        }
    }
}
