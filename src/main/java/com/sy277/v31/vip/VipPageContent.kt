/*
 * Builds the monthly-card purchase screen in Compose: a gradient header band with a back button
 * and title, then a scrolling column with a rules link, the member header, up to three selectable
 * plans, a buy button, a privileges section and a claim button. All screen state comes from the
 * caller as Compose state objects, so reading them here makes the page recompose when the caller
 * or the view model changes them. Plan taps write `index` and the shared fields on
 * `PlusDialogHelper`. The two action buttons hand off to `buyVip` and `getCoupon` on `vm`, and the
 * links leave through `AppNav.to` or `FragmentHolderActivity`.
 */
package com.sy277.v31.vip

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.sy277.app.R
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.core.view.dlg.PlusDialogHelper
import com.sy277.app1.model.plus.PlusCardInfo
import com.sy277.jp.C2
import com.sy277.jp.C80
import com.sy277.jp.Ecc76f
import com.sy277.jp.RCS
import com.sy277.jp.RCS2
import com.sy277.jp.RCS5
import com.sy277.jp.VipColorList
import com.sy277.jp.White
import com.sy277.jp.White20
import com.sy277.jp.c6e4a19
import com.sy277.jp.ext.toast
import com.sy277.v31.T
import com.sy277.v31.click
import com.sy277.v31.route.AppNav

/**
 * Holds no state of its own. Every mutable value is a caller-owned state holder, so a write here
 * (to `index`) or elsewhere (to `isVip`, `isGetCoupon`, `cards`) is seen by the next recomposition
 * of `invoke`.
 */
internal class VipPageContent(
    private val context: Context,
    private val ui: UserInfoVo.DataBean?,
    private val isVip: MutableState<Boolean>,
    private val vipInfo: MutableState<VipInfo?>,
    private val cards: SnapshotStateList<PlusCardInfo>,
    private val index: MutableIntState,
    private val vm: VipVM,
    private val isGetCoupon: MutableState<Boolean>
) {

    /**
     * Declared as `invoke` so the caller can render the page by calling the instance like a
     * function from inside its own composable. `ExperimentalMaterialApi` is opted into for the
     * clickable `Card` overload used by both buttons.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke() {
        // Stacks three layers in order: the gradient band, the 48dp title bar, then the scrolling
        // column. The column is padded down by 48dp so its content starts below the title bar
        // instead of under it.
        Box(modifier = Modifier
            .fillMaxSize()
            .background(White)) {

            // Fixed 260dp gradient behind the top of the page. It does not scroll, because it sits
            // outside the scrolling column.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(260.dp)
                .background(
                    Brush.linearGradient(VipColorList)
                )
                )

            Box(
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
            ) {
                // Back button. The tap finishes the screen only when `context` is an `Activity`;
                // with any other context the tap does nothing.
                Image(
                    painter = painterResource(id = R.mipmap.r_back2),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(48.dp)
                        .word("返回", C2)
                        .click(onClick = {
                            if (context is Activity) {
                                context.finish()
                            }
                        }).padding(10.dp),
                )

                T(
                    text = "省钱月卡",
                    color = White,
                    fontSize = 18,
                    bold = true,
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            // Everything below the title bar scrolls as one column. The sections that set
            // `background(White)` cover the gradient band as they scroll over it.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(top = 48.dp)
                    .verticalScroll(rememberScrollState())
            ) {

                // Rules banner; tapping anywhere on the 30dp row navigates to the route of
                // `PageVipRule`.
                Row(
                    modifier = Modifier
                        .padding(15.dp)
                        .fillMaxWidth()
                        .height(30.dp)
                        .background(
                            White20,
                            RCS5,
                        )
                        .click(onClick = {
                            AppNav.to(PageVipRule.route)
                        }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.vip_noise),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 10.dp, end = 10.dp)
                            .size(16.dp)
                    )

                    T(
                        text = "省钱月卡使用规则",
                        color = White,
                        fontSize = 13,
                    )
                }

                // Fixed 160dp area in which `HeaderLayout` draws the member header from `ui`,
                // `isVip` and `vipInfo`. `ui` may be null and is passed through unchecked.
                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp)
                ) {
                    HeaderLayout(ui, isVip, vipInfo)
                }

                // Section heading with a link. The weighted empty `Box` takes up the free width,
                // pushing the record link to the right edge.
                Row(
                    Modifier
                        .background(White)
                        .padding(horizontal = 15.dp, vertical = 5.dp)
                        .fillMaxWidth()
                        .height(25.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .padding(end = 5.dp)
                            .width(3.dp)
                            .height(16.dp)
                            .background(
                                C2,
                                RCS2
                            )
                    )

                    T(
                        text = "请选择购买月卡套餐",
                        color = C2,
                        fontSize = 18,
                        bold = true
                    )

                    Box(modifier = Modifier.weight(1f))

                    // Record link; navigates to the route of `PageVipRecord`.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .click(onClick = {
                                AppNav.to(PageVipRecord.route)
                            })
                            .padding(horizontal = 2.dp)
                            .wrapContentWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        T(
                            text = "开通记录",
                            color = C2,
                            fontSize = 13,
                        )
                    }
                }

                // Plan row. It shows at most the first three entries of `cards`; any entries past
                // index 2 are never displayed. With an empty list the row stays empty.
                Row(
                    Modifier
                        .background(White)
                        .fillMaxHeight()
                        .padding(horizontal = 15.dp, vertical = 10.dp)
                        .height(130.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // First plan. A null field falls back to a default, so a card with every field
                    // null shows 7 days, a price of 18 and an original price of 42.
                    if (cards.isNotEmpty()) {
                        val c0 = cards[0]
                        val c0Day = c0.expiry_time ?: 7
                        val c0Rmb = c0.total ?: 18
                        val c0Preferential = c0.preferential_amount ?: 42
                        // Highlighted only while `index` holds 0. If `index` points at a position
                        // with no card, no plan is highlighted.
                        val c0Selected = index.intValue == 0
                        // The tap handler is remembered per card object, so it is rebuilt only
                        // when a different `PlusCardInfo` instance lands at this position.
                        val c0OnClick = remember(c0) {
                            {
                                // Records the selection and copies the plan into
                                // `PlusDialogHelper`. These shared fields are written only on a
                                // tap, not when the list first appears. Their fallbacks match the
                                // displayed ones, except `vip_level`, which defaults to 2 and is
                                // not shown on screen.
                                index.intValue = 0
                                PlusDialogHelper.type = c0.vip_level ?: 2
                                PlusDialogHelper.rmb = c0.total ?: 18
                                PlusDialogHelper.day = c0.expiry_time ?: 7
                            }
                        }
                        VipItem(
                            days = c0Day,
                            price = c0Rmb,
                            originalPrice = c0Preferential,
                            selected = c0Selected,
                            cb = c0OnClick
                        )
                        // Gap before the next plan; it is emitted only together with this plan.
                        Box(modifier = Modifier.size(12.dp))
                    }

                    // Second plan, present only when the list has at least two entries. Its
                    // defaults are 30 days, price 48, original price 180 and level 3.
                    if (cards.size > 1) {
                        val c1 = cards[1]
                        val c1Day = c1.expiry_time ?: 30
                        val c1Rmb = c1.total ?: 48
                        val c1Preferential = c1.preferential_amount ?: 180
                        val c1Selected = index.intValue == 1
                        val c1OnClick = remember(c1) {
                            {
                                // Same pattern as the first plan but for position 1. For example,
                                // a card with only `total` = 40 set shows 30 days at 40 and stores
                                // type 3, rmb 40 and day 30.
                                index.intValue = 1
                                PlusDialogHelper.type = c1.vip_level ?: 3
                                PlusDialogHelper.rmb = c1.total ?: 48
                                PlusDialogHelper.day = c1.expiry_time ?: 30
                            }
                        }
                        VipItem(
                            days = c1Day,
                            price = c1Rmb,
                            originalPrice = c1Preferential,
                            selected = c1Selected,
                            cb = c1OnClick
                        )
                        Box(modifier = Modifier.size(12.dp))
                    }

                    // Third plan, present only with three or more entries. Its defaults are 90
                    // days, price 135, original price 540 and level 4. No gap follows it, as it is
                    // the last one shown.
                    if (cards.size > 2) {
                        val c2 = cards[2]
                        val c2Day = c2.expiry_time ?: 90
                        val c2Rmb = c2.total ?: 135
                        val c2Preferential = c2.preferential_amount ?: 540
                        val c2Selected = index.intValue == 2
                        val c2OnClick = remember(c2) {
                            {
                                // Stores position 2 and this plan's level, price and days in the
                                // shared fields.
                                index.intValue = 2
                                PlusDialogHelper.type = c2.vip_level ?: 4
                                PlusDialogHelper.rmb = c2.total ?: 135
                                PlusDialogHelper.day = c2.expiry_time ?: 90
                            }
                        }
                        VipItem(
                            days = c2Day,
                            price = c2Rmb,
                            originalPrice = c2Preferential,
                            selected = c2Selected,
                            cb = c2OnClick
                        )
                    }
                }

                Box(
                    Modifier
                        .background(White)
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                        .height(50.dp)
                ) {
                    // Buy button. It calls `vm.buyVip(context)` on every tap, with no check here
                    // that a plan has been selected.
                    Card(
                        onClick = {
                            vm.buyVip(context)
                        },
                        modifier = Modifier
                            .fillMaxSize(),
                        shape = RCS,
                        backgroundColor = Ecc76f,
                        elevation = 3.dp
                    ) {
                        Box(contentAlignment = Alignment.Center) { T("立即开通", White, 16, bold = true) }
                    }
                }

                // Privileges heading. The title image is centred across the full width, while the
                // link box is aligned to the end by `contentAlignment`.
                Box(
                    Modifier
                        .background(White)
                        .padding(horizontal = 15.dp, vertical = 15.dp)
                        .fillMaxWidth()
                        .height(25.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.vip_tequan_title),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.Center)
                    )

                    // Claim-record link; navigates to the route of `PageVipCoupon`.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .click(onClick = {
                                AppNav.to(PageVipCoupon.route)
                            })
                            .padding(horizontal = 2.dp)
                            .wrapContentWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        T(
                            text = "领取记录",
                            color = C2,
                            fontSize = 13,
                        )
                    }
                }

                // Privileges detail image; a tap opens `Zk01GameListFragment` inside
                // `FragmentHolderActivity`. `ContentScale.Crop` fills the full width, so parts of
                // the image may be cut off at the edges.
                Image(
                    painter = painterResource(id = R.mipmap.vip_tequan_info),
                    contentDescription = null,
                    modifier = Modifier
                        .background(White)
                        .padding(15.dp)
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .word("月卡特权", c6e4a19)
                        .click(onClick = {
                            FragmentHolderActivity.startFragmentInActivity(
                                context,
                                Zk01GameListFragment()
                            )
                        }),
                    contentScale = ContentScale.Crop
                )

                // The two padding calls add up: 20dp above the button and 50dp below it (30 plus
                // 20), which leaves extra space at the end of the scroll.
                Box(modifier = Modifier
                    .background(White)
                    .padding(bottom = 30.dp)
                    .padding(horizontal = 12.dp, vertical = 20.dp)
                    .height(50.dp)) {
                    // Claim button with three outcomes. Non-members get a toast. Members who have
                    // not yet claimed trigger `vm.getCoupon()`. Members who have already claimed
                    // get no action, while the background switches from `Ecc76f` to `C80`.
                    Card(
                        onClick = {
                            if (isVip.value) {
                                // Guards against a repeat request once `isGetCoupon` is true; it
                                // relies on the caller or view model setting that flag after a
                                // successful claim.
                                if (!isGetCoupon.value) {
                                    vm.getCoupon()
                                }
                            } else {
                                "请购买月卡后领取福利".toast()
                            }
                        },
                        modifier = Modifier
                            .fillMaxSize(),
                        shape = RCS,
                        backgroundColor = if (isGetCoupon.value) C80 else Ecc76f,
                        elevation = 3.dp
                    ) {
                        Box(contentAlignment = Alignment.Center) { T("立即领取", White, 16, bold = true) }
                    }
                }

            }
        }
    }
}
