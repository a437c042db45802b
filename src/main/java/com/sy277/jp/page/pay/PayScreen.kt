/*
 * Builds the UnionPay payment page as a modal bottom sheet of bank cards wrapped around one of two
 * bodies, chosen by whether the view model already holds an order id. Before an order exists, a
 * scrolling form shows the card picker, the cash-box choice and name and ID inputs, and the cash
 * box calls pay with those values. Once an order exists, UnionPayScreenContent shows the chosen
 * card, a code field and, for credit cards, expiry and security code, and its submit calls
 * vm.unionPay. Card selection, the card list and the credit-card flag come from view-model flows
 * collected as Compose state. JPPayActivity.state is shared with the activity, and changing it
 * re-runs the view-model loading calls.
 */
package com.sy277.jp.page.pay

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.hjq.toast.Toaster
import com.sy277.app.core.data.model.pay.BankCard
import com.sy277.jp.CF3
import com.sy277.jp.cMain
import com.sy277.jp.component.DatePicker
import com.sy277.jp.component.Input
import com.sy277.jp.page.bank.JPBindNewCardActivity
import com.sy277.jp.rCS7
import com.sy277.jp.vm.BankCardVM
import com.sy277.jp.white
import com.sy277.v31.T
import com.sy277.v31.click

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Owns no state of its own: code, date and cvn are MutableState holders created in UnionPayScreen,
 * so typed values survive recomposition and the submit handler reads them from there.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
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
    // The bottom padding converts the navigation bar height from pixels to dp so the last item,
    // the submit button, sits above that bar.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(white)
            .padding(bottom = SizeUtils.px2dp(BarUtils.getNavBarHeight().toFloat()).dp)
    ) {
        // stickyHeader is the reason for the ExperimentalFoundationApi opt-in; the header stays
        // pinned while the rest scrolls.
        stickyHeader {
            unionPayHeader()
        }
        item { unionPayNav(scope, state) }
        item { unionPayCard(scope, state, card) }
        item { unionPayPhone(phone4) }
        item { unionPayCode(vm, card, code, codeStr) }
        item {
            // The expiry and security-code inputs are composed only for credit cards; for other
            // cards date and cvn keep whatever they last held, which is empty unless they were
            // typed earlier.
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
                        // Validation runs only for credit cards; debit submissions go straight to
                        // unionPay.
                        if (isCreditCard.value) {
                            // Only exactly three characters pass: "12" and "1234" are rejected,
                            // "123" is accepted.
                            if (cvn.value.isEmpty() || cvn.value.length != 3) {
                                Toaster.show("请填写信用卡安全码(3位数)")
                                return@click
                            }
                            // date is month followed by year as the picker reports them, so month
                            // "05" and year "27" give "0527", which passes the four-character
                            // check.
                            if (date.value.isEmpty() || date.value.length != 4) {
                                Toaster.show("请选择信用卡有效期")
                                return@click
                            }
                        }
                        // The activity reference may be null, in which case the keyboard is simply
                        // left as it is.
                        JPPayActivity.activity?.let { KeyboardUtils.hideSoftInput(it) }
                        // If no order id is set, the tap does nothing after validation; otherwise
                        // the order id, the code and the credit-card fields are sent together.
                        vm.orderId?.let { vm.unionPay(it, code.value, cvn.value, date.value) }
                    },
                contentAlignment = Alignment.Center
            ) { T("确认提交", white, 13) }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun UnionPayScreen(vm: BankCardVM = viewModel()) {
    // Remembers the activity's shared state object once; CashBoxListBox writes 0 or 1 into it, and
    // its value keys the LaunchedEffect below.
    val selectedState = remember { JPPayActivity.state }
    val state =
        rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
    val scope = rememberCoroutineScope()
    var phone by remember { mutableStateOf("") }
    val codeStr = vm.codeStr.collectAsState()
    val cards = vm.list.collectAsState()
    val phone4 = vm.phone4.collectAsState()
    var name by remember { mutableStateOf("") }
    var idNo by remember { mutableStateOf("") }
    val isCreditCard = vm.isCreditCard.collectAsState()
    val selectCard = vm.selectCard.collectAsState()
    val code = remember { mutableStateOf("") }
    val date = remember { mutableStateOf("") }
    val cvn = remember { mutableStateOf("") }
    // Sheet content lists every non-null card in the view model's list, then a bind-card entry and
    // a footer; a null list yields no card rows.
    ModalBottomSheetLayout(sheetContent = {
        ListItem(
            text = { unionPayHeader() }, modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
        )
        Divider(
            Modifier.fillMaxWidth(), color = CF3
        )
        for (i in 0 until (cards.value?.size ?: 0)) {
            // Entries that are null are skipped
            val card: BankCard? = cards.value?.get(i)
            if (card != null) {
                // vm.select updates the selection flow, so both bodies recompose with the new
                // card; hide() is a suspend call, hence the coroutine launch.
                ListItem(text = { bankCardText(card) }, modifier = Modifier.click {
                    vm.select(card)
                    scope.launch { state.hide() }
                })
                Divider(
                    Modifier.fillMaxWidth(), color = CF3
                )
            }
        }
        ListItem(text = { bindCardText() }, modifier = Modifier.click {
            // Opens the bind-card page only while JPPayActivity.activity is non-null; the list
            // refreshes only when freshCardList runs again.
            JPPayActivity.activity?.let { JPBindNewCardActivity.launch(it) }
        })
        ListItem(text = { unionPayFooter() })

    }, modifier = Modifier
        .fillMaxSize(), sheetState = state, content = {
        // Once the cash box made an order, the form for the chosen card takes its place.
        if (vm.orderId != null) UnionPayScreenContent(scope, state, selectCard, phone4, codeStr, vm, isCreditCard, code, date, cvn)
        else ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            // Both children are pinned to all four parent edges with fillToConstraints, so they
            // overlap; payPriceText is declared last and is drawn above the list.
            val (scrollRef, payRef) = createRefs()
            LazyColumn(modifier = Modifier.constrainAs(scrollRef) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                height = Dimension.fillToConstraints
            }) {
                item { unionPayHeader() }
                item {
                    // A selected card without an id is passed as 0.
                    CreditCardListBox(vm, selectCard.value.id ?: 0, isCreditCard.value) {
                        scope.launch {
                            // phone takes the phone4 value only when this box is clicked, so pay()
                            // receives an empty string until it has been clicked at least once.
                            phone = phone4.value
                            // The same click toggles the sheet: it hides it if visible, otherwise
                            // shows it.
                            if (state.isVisible) {
                                state.hide()
                            } else {
                                state.show()
                            }
                        }
                    }
                }
                item {
                    // The first lambda starts payment with the current selection, phone, name and
                    // ID number; the second maps the boolean choice to 1 or 0 in the shared state.
                    CashBoxListBox(isCreditCard.value, {
                        pay(vm, selectedState.value, phone, name, idNo)
                    }, {
                        selectedState.value =
                            if (it) 1 else 0
                    }, selectCard.value, selectedState.value)
                }
                item {
                    // name and idNo are plain remembered locals, so they reset if this composable
                    // leaves composition; the leading flag is true for the name field and false
                    // for the ID field.
                    err(true, name, {
                        name = it
                    }) {

                    }
                }
                item {

                    err(false, idNo, {
                        idNo = it
                    }) {

                    }
                }
                // The tips row is added only for non-credit cards.
                if (!isCreditCard.value) {
                    item { unionPayTips() }
                }
            }
            payPriceText(modifier = Modifier.constrainAs(payRef) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                height = Dimension.fillToConstraints
            })
        }
    })
    // Runs on first composition and again whenever the cash-box choice flips between 0 and 1,
    // calling init, freshCardList and initCard in that order each time.
    LaunchedEffect(selectedState.value) {
        vm.init()
        vm.freshCardList()
        vm.initCard()
    }
}
