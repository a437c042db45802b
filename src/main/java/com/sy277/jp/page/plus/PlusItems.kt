/*
 * Composables for the plus screen: the user header with level and expiry lines, a two-tab switch
 * between the coin and voucher claims, the claim row of the chosen tab, titles and notices, plan
 * tiles, and the buy action that the package buttons call. The tab state is hoisted. PlusGetChoose
 * writes isLeft, and PlusChooseContent is called with its value to pick PlusCoinRow or
 * PlusCouponRow. buyAction passes the chosen days and price to PlusDialogHelper through its fields
 * rather than as arguments.
 */
package com.sy277.jp.page.plus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app1.core.view.dlg.PlusDialogHelper
import com.sy277.jp.CA36723
import com.sy277.jp.RCS10
import com.sy277.jp.c3
import com.sy277.jp.c6
import com.sy277.jp.cF6
import com.sy277.jp.e8d2b1
import com.sy277.jp.vm.PlusData
import com.sy277.jp.vm.PlusJPVM
import com.sy277.jp.white
import com.sy277.v31.NetUserIcon
import com.sy277.v31.T
import com.sy277.v31.click

/** The user, the plus level and the expiry dates. */
@Composable
fun PlusHeaderItem(userInfo: UserInfoVo.DataBean, vipLevel: MutableIntState, et: State<String>, etVip: State<String>) {
    Row(Modifier.fillMaxWidth().padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
        // A null icon URL is passed on as an empty string, never as null.
        NetUserIcon(Modifier, userInfo.user_icon ?: "", 50)
        Column(Modifier.padding(start = 12.dp)) {
            // Falls back to username only when the nickname is null. An empty nickname is shown as
            // it is.
            T(userInfo.user_nickname ?: userInfo.username, c3, 16, bold = true)
            // A level of 0 or below reads as not joined. For example, intValue 2 shows PLUS会员
            // Lv.2.
            T(if (vipLevel.intValue > 0) "PLUS会员 Lv.${vipLevel.intValue}" else "未开通PLUS会员", CA36723, 12)
            // Each expiry line is left out while its string is empty, which is also PlusJPVM's
            // value before data loads.
            if (et.value.isNotEmpty()) T("PLUS会员到期：${et.value}", c6, 12)
            if (etVip.value.isNotEmpty()) T("VIP到期：${etVip.value}", c6, 12)
        }
    }
}

/** The two daily benefits, one tab each. */
@Composable
fun PlusGetChoose(isLeft: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 11.dp).background(white)) {
        // Each pair gives a tab the isLeft value it stands for, so clicking 领代金券 sets isLeft to
        // false.
        listOf(true to "领福利币", false to "领代金券").forEach { (left, text) ->
            val on = isLeft.value == left
            // weight(1f) splits the width equally between the two tabs. click is applied before
            // padding, so the whole padded box responds. The selected tab gets the e8d2b1 fill.
            Box(Modifier.weight(1f).background(if (on) e8d2b1 else white).click { isLeft.value = left }.padding(10.dp),
                contentAlignment = Alignment.Center) {
                T(text, if (on) CA36723 else c6, 14, bold = on)
            }
        }
    }
}

/** The daily claim row of the chosen tab. */
@Composable
fun PlusChooseContent(
    item: LazyItemScope,
    vipLevel: Int,
    isLeft: Boolean,
    isGetPtb: Boolean,
    getPtbType: Int,
    plusDay: Int,
    vm: PlusJPVM = viewModel(),
) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 11.dp).background(white).padding(vertical = 10.dp)) {
        // The argument orders differ: PlusCoinRow takes the claim type first, while PlusCouponRow
        // takes the level first. isGetPtb becomes hasGet for the voucher row.
        if (isLeft) PlusCoinRow(getPtbType, isGetPtb, vipLevel, vm) else PlusCouponRow(vipLevel, getPtbType, isGetPtb, vm)
    }
}

/**
 * A null plusData or a level of 0 shows the join title, and any positive level shows the renewal
 * title.
 */
@Composable
fun PlusTitle1(plusData: State<PlusData?>) =
    T(if ((plusData.value?.vip_level ?: 0) > 0) "续费PLUS会员" else "开通PLUS会员", Modifier.padding(horizontal = 15.dp), c6, 13)

@Composable
fun PlusTitle2() = T("PLUS会员套餐", Modifier.padding(start = 15.dp, top = 15.dp), c3, 16, bold = true)

@Composable
fun PlusTitle3() = T("购买须知", Modifier.padding(horizontal = 15.dp), c3, 16, bold = true)

@Composable
fun PlusTobuy() = T("选择套餐天数，点击「开通」并完成支付，即可开通PLUS会员。", Modifier.padding(15.dp, 8.dp), c6, 12)

@Composable
fun PlusNotice() = T("如有疑问，请联系客服。", Modifier.padding(15.dp, 8.dp), c6, 12)

/** A plan tile: its days, its price and its tag badge. */
@Composable
fun PlusSelector(days: Int, price: Int, tag: String, iconId: Int, isSelect: Boolean, select: () -> Unit) {
    // The tile is a fixed 100x80dp. Selection only changes the background, and the whole tile is
    // the click target.
    Box(Modifier.padding(top = 10.dp).size(100.dp, 80.dp).background(if (isSelect) e8d2b1 else cF6, RCS10).click(select)) {
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center) {
            T("${days}天", c3, 15, bold = true)
            T("¥$price", CA36723, 18, bold = true)
        }
        // Drawn after the centred column, so the tag badge sits over the tile's top-start corner,
        // with its text centred on the 50x16dp image.
        Box(Modifier.align(Alignment.TopStart), contentAlignment = Alignment.Center) {
            Image(painterResource(iconId), null, Modifier.size(50.dp, 16.dp))
            T(tag, white, 9)
        }
    }
}

/** Buys [select] days at [price] through billing; once paid, the screen reloads the member's data. */
fun buyAction(select: MutableIntState, vm: PlusJPVM, price: MutableIntState) {
    // Days and price are set on PlusDialogHelper before pay is called, so they are in place when
    // it runs.
    PlusDialogHelper.day = select.intValue
    PlusDialogHelper.rmb = price.intValue
    // Only a true result from pay increments freshKey. A false result changes nothing.
    if (PlusDialogHelper.pay("PLUS会员${select.intValue}天")) JPPlusActivity.freshKey.intValue++
}
