/*
 * Renders a Plus package picker inside a lazy list item. A row of day-count selectors writes 7, 30
 * or 90 into the caller's select state, and that value picks both the background artwork and the
 * figures shown on the two package cards. Price, coupon and coin are local Int states. A
 * LaunchedEffect keyed on select and neverPlus fills them, so the cards read them only after that
 * effect has run. Both card buttons pass the same select, view model and price state to buyAction.
 * A separate vipGuide flag, set by the question-mark icon, shows a full-screen dialog until the
 * close icon or the dialog's dismiss request clears it.
 */
package com.sy277.jp.page.plus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.AppBuildConfig
import com.sy277.app.R
import com.sy277.jp.C3
import com.sy277.jp.CA36723
import com.sy277.jp.CFF9100
import com.sy277.jp.RCS14B
import com.sy277.jp.black50
import com.sy277.jp.vm.PlusJPVM
import com.sy277.jp.white
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * Extension on LazyItemScope, so it can only be called inside a lazy list item block; the body
 * never uses the receiver. select belongs to the caller, so each write to it here recomposes this
 * item and any other reader of that state. neverPlus changes the 30-day label and price. vm
 * defaults to viewModel(), which resolves against the nearest ViewModelStoreOwner.
 */
@Composable
fun LazyItemScope.PlusChoose(
    select: MutableIntState,
    neverPlus: Boolean,
    vm: PlusJPVM = viewModel(),
) {
    // Shows or hides the guide dialog at the bottom. remember has no key, so the flag survives
    // recompositions but resets to false if this item leaves composition and later returns.
    val vipGuide = remember { mutableStateOf(false) }
    // price, coupon and coin are written only by the LaunchedEffect below and read by the card
    // texts. They start at 0 and keep the last written values until select or neverPlus changes
    // again.
    val price = remember { mutableIntStateOf(0) }
    val coupon = remember { mutableIntStateOf(0) }
    val coin = remember { mutableIntStateOf(0) }
    // Card container with a white background drawn in the RCS14B shape; everything else in the
    // item sits inside it except the dialog.
    Column(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(white, RCS14B),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween spreads the selectors across the width, so the gaps change depending on
        // whether two or three of them are shown.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Keyed on the select object rather than its value, so the same lambda instance is
            // kept across recompositions and is rebuilt only if the caller passes a different
            // state holder.
            val chooseSelect1 = remember(select) {
                {
                    select.intValue = 7
                }
            }

            // isSelect compares against the same 7 that chooseSelect1 writes, so the two literals
            // must change together.
            PlusSelector(
                days = 7,
                price = 15,
                tag = "最优惠",
                iconId = R.mipmap.plus_zyh,
                isSelect = select.intValue == 7,
                select = chooseSelect1
            )

            val chooseSelect2 = remember(select) {
                {
                    select.intValue = 30
                }
            }
            // This price only labels the selector. The figure shown on the buy buttons comes from
            // the LaunchedEffect, which applies the same neverPlus rule.
            PlusSelector(
                days = 30,
                price = if (neverPlus) 35 else 50,
                tag = if (neverPlus) "首开7折" else "活动价",
                iconId = R.mipmap.plus_sk7z,
                isSelect = select.intValue == 30,
                select = chooseSelect2
            )

            // With NOT_ZDY_APP false, none of the selectors here writes 90. Any value other than 7
            // or 30 still shows the plus_s90 background, and the effect zeroes the figures for
            // values outside 7, 30 and 90.
            if (AppBuildConfig.NOT_ZDY_APP) {
                val chooseSelect3 = remember(select) {
                    {
                        select.intValue = 90
                    }
                }

                PlusSelector(
                    days = 90,
                    price = 150,
                    tag = "推荐",
                    iconId = R.mipmap.plus_tj,
                    isSelect = select.intValue == 90,
                    select = chooseSelect3
                )
            }
        }
        //plus套餐展示区域
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 11.dp)
                .padding(top = 3.dp, bottom = 10.dp)
                .height(360.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Artwork chosen by the selected days. 7 and 30 map to their own drawables, and every
            // other value, including 90 and 0, uses plus_s90. FillBounds stretches the image to
            // exactly the 360dp box and ignores its aspect ratio.
            Image(
                painter = painterResource(
                    when (select.intValue) {
                        7 -> R.drawable.plus_s7
                        30 -> R.drawable.plus_s30
                        else -> R.drawable.plus_s90
                    }
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            // Overlay column stacked on the artwork. Its children are placed by fixed sizes: a
            // 26.5dp top padding, two 104dp cards and the image below them, all within the 360dp
            // box.
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //套餐一
                ConstraintLayout(
                    Modifier
                        .padding(top = 26.5.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp)
                        .height(104.dp)
                ) {
                    // gmtc and flb are named because other children link to them. The remaining
                    // children use inline createRef() because nothing refers to them.
                    val (gmtc, flb) = createRefs()
                    // Linked to all four parent edges with fillToConstraints, so the card
                    // background takes the full width and the fixed 104dp height.
                    Image(
                        painter = painterResource(id = R.mipmap.plus_tcbg),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .constrainAs(createRef()) {
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                                width = Dimension.fillToConstraints
                                height = Dimension.fillToConstraints
                            },
                        contentScale = ContentScale.FillWidth
                    )
                    // Title tab fixed at 25dp high and scaled by FillHeight. The title text and
                    // the gift image use its edges as anchors.
                    Image(
                        painter = painterResource(id = R.mipmap.plus_gmtc),
                        contentDescription = null,
                        modifier = Modifier
                            .constrainAs(gmtc) {
                                start.linkTo(parent.start)
                                top.linkTo(parent.top)
                            }
                            .height(25.dp),
                        contentScale = ContentScale.FillHeight
                    )
                    // Linked to all four edges of gmtc with 7dp horizontal insets, so the title is
                    // centred on the tab.
                    T(
                        text = "购买套餐一",
                        modifier = Modifier
                            .constrainAs(createRef()) {
                                start.linkTo(gmtc.start, 7.dp)
                                end.linkTo(gmtc.end, 7.dp)
                                top.linkTo(gmtc.top)
                                bottom.linkTo(gmtc.bottom)
                            },
                        color = white,
                        fontSize = 10,
                    )
                    // Both start and end are linked, so this fixed 58.5dp image is centred between
                    // gmtc's end plus 23dp and the parent end minus 1dp. The buy button below is
                    // then centred under it.
                    Image(
                        painter = painterResource(
                            id = R.mipmap.plus_flb
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(58.5.dp)
                            .constrainAs(flb) {
                                end.linkTo(parent.end, 1.dp)
                                bottom.linkTo(parent.bottom, 1.dp)
                                start.linkTo(gmtc.end, 23.dp)
                            }
                    )
                    // fillToConstraints width runs from 30.5dp inside the start to 1dp before flb,
                    // so long text wraps instead of running under the gift image. wrapContent
                    // height lets the column grow upward from its bottom link.
                    Column(
                        Modifier
                            .constrainAs(createRef()) {
                                start.linkTo(parent.start, 30.5.dp)
                                bottom.linkTo(parent.bottom)
                                end.linkTo(flb.start, 1.dp)
                                width = Dimension.fillToConstraints
                                height = Dimension.wrapContent
                            }
                            .wrapContentSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Only the coin count is enlarged and coloured CFF9100; the rest keeps C3
                        // at 11sp. Reading coin here makes the line update when the effect writes
                        // it, for example 165 for 90 days.
                        Text(
                            buildAnnotatedString {
                                append("·赠送")

                                withStyle(
                                    style = SpanStyle(
                                        fontSize = 14.sp,
                                        color = CFF9100
                                    )
                                ) {
                                    append(coin.intValue.toString())
                                }

                                append("福利币")
                            },
                            color = C3,
                            fontSize = 11.sp,
                        )
                        // Fixed text that depends on no state.
                        T("·每天再领1张0.1折代金券", Modifier, color = C3, fontSize = 11)
                    }
                    // Keyed on vm and select but not on price. The lambda hands over the price
                    // state holder itself, so later writes to price need no new lambda.
                    val buy = remember(vm, select) {
                        {
                            buyAction(select, vm, price)
                        }
                    }
                    // An 82x36dp button centred under flb by linking to both of its edges, and
                    // kept 1dp above the bottom like flb.
                    Box(
                        modifier = Modifier
                            .size(82.dp, 36.dp)
                            .click(buy)
                            .constrainAs(createRef()) {
                                start.linkTo(flb.start)
                                end.linkTo(flb.end)
                                bottom.linkTo(parent.bottom, 1.dp)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.plus_get_coupon),
                            contentDescription = null,
                            Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                        Text(
                            text = "¥${price.intValue}开通",
                            color = CA36723,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                }
                //套餐二
                ConstraintLayout(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp)
                        .height(104.dp)
                ) {
                    // These refs are created inside the second ConstraintLayout, so the names gmtc
                    // and flb do not clash with the first card's refs. The layout repeats the
                    // first card's layout.
                    val (gmtc, flb) = createRefs()
                    Image(
                        painter = painterResource(id = R.mipmap.plus_tcbg),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .constrainAs(createRef()) {
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                                width = Dimension.fillToConstraints
                                height = Dimension.fillToConstraints
                            },
                        contentScale = ContentScale.FillWidth
                    )
                    Image(
                        painter = painterResource(id = R.mipmap.plus_gmtc),
                        contentDescription = null,
                        modifier = Modifier
                            .constrainAs(gmtc) {
                                start.linkTo(parent.start)
                                top.linkTo(parent.top)
                            }
                            .height(25.dp),
                        contentScale = ContentScale.FillHeight
                    )
                    T(
                        text = "购买套餐二",
                        modifier = Modifier
                            .constrainAs(createRef()) {
                                start.linkTo(gmtc.start, 7.dp)
                                end.linkTo(gmtc.end, 7.dp)
                                top.linkTo(gmtc.top)
                                bottom.linkTo(gmtc.bottom)
                            },
                        color = white,
                        fontSize = 10,
                    )
                    Image(
                        painter = painterResource(
                            id = R.mipmap.plus_zsq
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(58.dp)
                            .constrainAs(flb) {
                                end.linkTo(parent.end, 1.dp)
                                bottom.linkTo(parent.bottom, 1.dp)
                                start.linkTo(gmtc.end, 23.dp)
                            }
                    )
                    Column(
                        Modifier
                            .constrainAs(createRef()) {
                                start.linkTo(parent.start, 30.5.dp)
                                bottom.linkTo(parent.bottom)
                                end.linkTo(flb.start, 1.dp)
                                width = Dimension.fillToConstraints
                                height = Dimension.wrapContent
                            }
                            .wrapContentSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The coupon count comes from state, for example 15 for 30 days or 45 for
                        // 90 days.
                        Text(
                            buildAnnotatedString {
                                append("·赠送" + coupon.intValue + "张")

                                withStyle(
                                    style = SpanStyle(
                                        fontSize = 14.sp,
                                        color = CFF9100
                                    )
                                ) {
                                    // A literal that follows neither coupon nor select.
                                    append("5")
                                }

                                append("元0.1折代金券")
                            },
                            color = C3,
                            fontSize = 11.sp,
                        )
                        Row(
                            Modifier.wrapContentSize(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            T("·每天再领1张0.1折代金券", Modifier, color = C3, fontSize = 11)
                            // No key is needed because vipGuide is remembered in the same
                            // composable, so the lambda and the state it writes have the same
                            // lifetime.
                            val showVipGuide = remember {
                                { vipGuide.value = true; Unit }
                            }
                            // Centres the ? text over the 12dp icon. The click handler is on the
                            // Image, not on the Box.
                            Box(contentAlignment = Alignment.Center) {
                                Image(
                                    painter = painterResource(R.mipmap.plus_q1),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .click(showVipGuide)
                                        .size(12.dp),
                                )
                                T("?", white, 9)
                            }
                        }
                    }
                    // Both buttons call buyAction with the same three arguments, so the tapped
                    // card does not change what is passed. Only select and the effect's price
                    // decide it.
                    val buy = remember(vm, select) {
                        {
                            buyAction(select, vm, price)
                        }
                    }
                    Box(
                        modifier = Modifier
                            .size(82.dp, 36.dp)
                            .click(buy)
                            .constrainAs(createRef()) {
                                start.linkTo(flb.start)
                                end.linkTo(flb.end)
                                bottom.linkTo(parent.bottom, 1.dp)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.plus_get_coupon),
                            contentDescription = null,
                            Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                        Text(
                            text = "¥${price.intValue}开通",
                            color = CA36723,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                }
                // Full-width image below the two cards. With FillWidth and wrapContentHeight, its
                // height follows its aspect ratio at the padded width.
                Image(
                    painter = painterResource(id = R.mipmap.plus_coupon_pz),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 2.dp, vertical = 7.dp),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }
    // Runs after composition and again when the selected day count or neverPlus changes. Until it
    // first runs, price, coupon and coin stay 0, so the first frame shows "¥0开通". The figures here
    // must match the prices passed to the selectors above.
    LaunchedEffect(key1 = select.intValue, key2 = neverPlus, block = {
        when (select.intValue) {
            // Values for 7 days. The price of 15 matches the 7-day selector's label.
            7 -> {
                coupon.intValue = 3
                price.intValue = 15
                coin.intValue = 15
            }

            // A 30-day selection gives 15 coupons and 50 coins whatever neverPlus is; only the
            // price depends on it.
            30 -> {
                coupon.intValue = 15
                // Same rule as the 30-day selector label. For example, neverPlus gives 35,
                // otherwise 50.
                price.intValue = if (neverPlus) 35 else 50
                coin.intValue = 50
            }

            // This branch runs whenever select holds 90, including when NOT_ZDY_APP hides the
            // 90-day selector.
            90 -> {
                coupon.intValue = 45
                price.intValue = 150
                coin.intValue = 165
            }

            else -> {
                // Any other value, such as a caller's initial 0, zeroes all three figures. The
                // buttons then read ¥0开通 while the background shows plus_s90.
                coupon.intValue = 0
                price.intValue = 0
                coin.intValue = 0
            }
        }
    })
    // The dialog is in composition only while vipGuide is true. Setting the flag to false removes
    // the dialog on the next recomposition.
    if (vipGuide.value) {
        // Passed as onDismissRequest, so back presses and outside clicks, which are both enabled
        // below, clear the flag.
        val dismissVipGuide = remember {
            {
                vipGuide.value = false
            }
        }
        // usePlatformDefaultWidth = false lets the content Box fill the window width as well as
        // the height, so the black50 layer covers the whole screen.
        Dialog(
            onDismissRequest = dismissVipGuide,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                securePolicy = SecureFlagPolicy.SecureOff,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = true,
            )
        ) {
            // Full-size black50 layer behind the guide image. The image and the close controls are
            // aligned within it.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(black50),
                contentAlignment = Alignment.Center
            ) {
                // Crop keeps the image's aspect ratio while it fills the width left by the 20dp
                // padding.
                Image(
                    painter = painterResource(R.mipmap.vip_guide),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(20.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
                // Does the same thing as dismissVipGuide. Either one clears the flag and closes
                // the dialog.
                val closeVipGuide = remember {
                    {
                        vipGuide.value = false
                    }
                }
                // Modifier order sets the tap area. click wraps everything after it, so the target
                // is 48dp wide and 98dp tall (48 plus the 50dp bottom padding). The inner 12dp
                // padding draws the close icon at 24dp.
                Image(
                    painter = painterResource(R.mipmap.vip_close),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .click(closeVipGuide)
                        .padding(bottom = 50.dp)
                        .size(48.dp)
                        .padding(12.dp)
                )
                // Aligned to the same BottomCenter as the close icon. With a 67dp bottom padding,
                // the label's bottom edge sits 5dp above the drawn icon's bottom edge at 50 + 12 =
                // 62dp.
                T("关闭", Modifier.align(Alignment.BottomCenter).padding(bottom = 67.dp), white, 10)
            }
        }
    }
}
