package com.sy277.jp.page.pay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.hjq.toast.Toaster
import com.sy277.app.core.data.model.pay.BankCard
import com.sy277.jp.cMain
import com.sy277.jp.component.DatePicker
import com.sy277.jp.component.Input
import com.sy277.jp.rCS7
import com.sy277.jp.vm.BankCardVM
import com.sy277.jp.white
import com.sy277.v31.T
import com.sy277.v31.click

import kotlinx.coroutines.CoroutineScope

@Composable
private fun UnionPayScreenContent(
    scope: CoroutineScope,
    state: ModalBottomSheetState,
    card: State<BankCard>,
    phone4: State<String>,
    codeStr: State<String>,
    vm: BankCardVM,
    isCreditCard: State<Boolean>,
    code: MutableState<String>,
    date: MutableState<String>,
    cvn: MutableState<String>
) {
    // The bottom padding converts the navigation bar height from px to dp so the submit button
    // stays above the bar.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(white)
            .padding(bottom = SizeUtils.px2dp(BarUtils.getNavBarHeight()).dp)
    ) {
        // The header stays pinned while the form scrolls.
        stickyHeader {
            unionPayHeader()
        }
        item { unionPayNav(scope, state) }
        item { unionPayCard(scope, state, card) }
        item { unionPayPhone(phone4) }
        item { unionPayCode(vm, card, code, codeStr) }
        item {
            if (isCreditCard.value) {
                //信用卡时前端额外输入
                //有效期
                DatePicker(false) { y, m ->
                    date.value = m + y
                }
                //安全码
                Input(
                    value = cvn.value,
                    title = "安全码",
                    hint = "请输入信用卡安全码",
                    isNumber = true,
                    onValueChange = { cvn.value = it }
                )
            }
            //提交
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp)
                    .padding(top = 40.dp)
                    .padding(bottom = 15.dp)
                    .height(50.dp)
                    .background(cMain, rCS7)
                    .click {
                        // These checks run only for credit cards, matching the extra fields shown
                        // above.
                        if (isCreditCard.value) {
                            // Exactly 3 characters are required; only the length is checked here.
                            if (cvn.value.isEmpty() || cvn.value.length != 3) {
                                Toaster.show("请填写信用卡安全码(3位数)")
                                return@click
                            }
                            // The picker writes month then year, so only a 4-character result
                            // passes, which needs two-character month and year parts.
                            if (date.value.isEmpty() || date.value.length != 4) {
                                Toaster.show("请选择信用卡有效期")
                                return@click
                            }
                        }
                        // The soft keyboard is hidden before the payment request starts.
                        KeyboardUtils.hideSoftInput(JPPayActivity.activity)
                        // Nothing happens when orderId is null, with no message. The cvn and date
                        // values are passed for debit cards too, holding whatever they last
                        // contained.
                        vm.orderId?.let { vm.unionPay(it, code.value, cvn.value, date.value) }
                    },
                contentAlignment = Alignment.Center
            ) { T("确认提交", white, 13) }
        }
    }
}
