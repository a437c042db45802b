/*
 * Builds the VIP purchase page in Compose around a modal bottom sheet, with the page body drawn as
 * the sheet's background content. Most state comes from VipVM as observable holders, which are
 * captured once and handed to VipPageBody and the dialogs. The sheet lists recently played games,
 * and its visibility follows the view model's vipPlayedGame flag through a LaunchedEffect. A
 * full-screen guide image dialog and a coupon dialog sit above the sheet, each shown only while
 * its flag is true. When AppModel.vipPayFresh changes, the view model data and played games are
 * fetched again.
 */
package com.sy277.v31.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.R
import com.sy277.app.model.UserInfoModel
import com.sy277.app1.AppModel
import com.sy277.jp.*
import com.sy277.v31.T
import com.sy277.v31.click
import kotlinx.coroutines.launch

@Composable
fun VipPage(vm: VipVM = viewModel()) {
    // remember keeps the first object each property returns, so if VipVM later assigns a new
    // holder to one of these properties, this page keeps reading the old one.
    val cur = remember { vm.vipIndex }
    val list = remember { vm.list }
    val couponDialog = remember { vm.couponDialog }
    val vipPlayedGame = remember { vm.vipPlayedGame }
    val types = remember { vm.types }
    val isVip = remember { vm.isVip }
    val isGetReward = remember { vm.isGetReward }
    val mVipInfo = remember { vm.mVipInfo }

    // This is read directly rather than observed, so a change to the user info shows only when
    // something else makes this function recompose.
    val userInfo = UserInfoModel.getInstance().userInfo

    val vipPayFresh = remember { AppModel.vipPayFresh }

    var vipGuide by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    val coroutineScope = rememberCoroutineScope()

    ModalBottomSheetLayout(
        sheetContent = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(white, RCS18T),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                T(
                    "最近玩过已支持省钱月卡的游戏", Modifier.padding(25.dp), c6, 12
                )

                // Four fixed columns share the sheet width after 15dp of horizontal padding, and
                // the grid wraps its height to fit inside the sheet.
                LazyVerticalGrid(
                    GridCells.Fixed(4),
                    Modifier
                        .fillMaxWidth()
                        .padding(15.dp, 0.dp)
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // GridItem gets the whole list along with the index, so it can place each cell
                    // relative to the others.
                    itemsIndexed(list) { idx, it ->
                        GridItem(list, context, idx, it)
                    }
                }
                Box(
                    Modifier
                        .padding(24.dp)
                        .width(240.dp)
                        .height(48.dp)
                        .background(cMain, RCS)
                        .click {
                            // Clearing the flag changes the key of the LaunchedEffect below, which
                            // passes the new value to showPlayedGame together with the sheet
                            // state.
                            vipPlayedGame.value = false
                        },
                    contentAlignment = Alignment.Center
                ) {
                    T("我知道了", white, 14)
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        sheetState = sheetState,
        sheetBackgroundColor = white,
        scrimColor = Color(0x88000000)
    ) {
        // The body and the sheet share the same view model holders, so changes made in either one
        // show in both.
        VipPageBody(context, userInfo, isVip, mVipInfo, types, cur, vm, isGetReward)

    }

    // The guide closes on a back press, on a tap outside, or on the close icon, and each of these
    // sets vipGuide back to false.
    if (vipGuide) {
        Dialog(
            onDismissRequest = { vipGuide = false },
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(black50),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painterResource(R.mipmap.vip_guide),
                    null,
                    Modifier
                        .padding(20.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )

                // click comes before the paddings, so the tap area is the whole 48dp by 98dp node,
                // including the 50dp bottom margin, while the icon is drawn at 24dp inside the
                // 12dp inner padding.
                Image(
                    painterResource(R.mipmap.vip_close),
                    null,
                    Modifier
                        .align(Alignment.BottomCenter)
                        .click { vipGuide = false }
                        .padding(bottom = 50.dp)
                        .size(48.dp)
                        .padding(12.dp)
                )
            }
        }
    }

    // Back press and outside taps are turned off, so this dialog closes only when couponDialog is
    // cleared, and CouponLayout receives that holder for this purpose.
    if (couponDialog.value) {
        Dialog(
            onDismissRequest = {
                couponDialog.value = false
            },
            DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            ConstraintLayout(
                Modifier
                    .fillMaxSize()
                    .background(black50)
            ) {
                CouponLayout(couponDialog)
            }
        }
    }

    // Reload the VIP data whenever a payment refresh is signalled
    LaunchedEffect(vipPayFresh.value) {
        // initData runs before getPlayedGame, and the effect also runs once on first composition,
        // so the page loads its data on entry.
        vm.initData()
        vm.getPlayedGame()
    }
    // The effect also runs on first composition with the starting value of the flag. The work is
    // launched in the composition scope rather than the effect's own scope, so a change of key
    // does not cancel a sheet animation that is already running.
    LaunchedEffect(vipPlayedGame.value) {
        coroutineScope.launch {
            showPlayedGame(sheetState, vipPlayedGame)
        }
    }
}


/**
 * A selectable plan card that takes an equal share of the row width through weight(1f). A selected
 * card gets a thicker, darker border, and its click is turned off, so tapping the current choice
 * does not call cb again.
 */
@Composable
fun RowScope.VipItem(days: Int, price: Int, originalPrice: Int, selected: Boolean, cb: () -> Unit) {
    Column(
        Modifier
            .fillMaxHeight()
            .weight(1f)
            .background(Brush.linearGradient(vipColorList2), RCS10)
            .border(
                if (selected) 1.5.dp else 1.dp,
                if (selected) ea5d49 else e8d2b1,
                RCS10
            )
            .click(!selected, onClick = cb),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        T("${days}天", c6e4a19, 18, bold = true)

        // Two spans make the currency sign 15sp and the amount 27sp, so a price of 30 is drawn as
        // a small ¥ followed by a large 30.
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(ea5d49, 15.sp, FontWeight.Bold)) {
                    append("¥")
                }
                withStyle(SpanStyle(ea5d49, 27.sp, FontWeight.Bold)) {
                    append("$price")
                }
            }, textAlign = TextAlign.Center
        )

        // The list price is struck through beside the sale price, so originalPrice 45 is shown as
        // a grey ¥45 with a line through it.
        Text(
            "¥$originalPrice",
            color = c85,
            fontSize = 12.sp,
            textDecoration = TextDecoration.LineThrough
        )
    }
}
