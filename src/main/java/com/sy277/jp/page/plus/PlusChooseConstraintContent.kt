/*
 * Renders two purchase-package cards as ConstraintLayout content, each drawing a background, a
 * title image with text, a badge, a column of benefit lines and a price button. Both classes
 * follow the same order on every composition: write contentTracker, promote compositionSource from
 * Unknown to Content, reset the shared ConstraintLayoutScope, create refs, then attach each child
 * with a constraint block, the later ones anchored to the gmtc and flb refs. The coin, coupon and
 * price states are read inside the label builders, so changes to them recompose those labels.
 * After composing, a SideEffect passes the scope, the start and end ConstraintSet states and the
 * channel to PlusChooseEffect. The file-level Suppress lets this code use constraintlayout-compose
 * members that Kotlin's visibility checks would otherwise reject, such as CompositionSource.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.jp.page.plus

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import com.sy277.app.R
import com.sy277.jp.C3
import com.sy277.jp.CA36723
import com.sy277.jp.CFF9100
import com.sy277.jp.White
import com.sy277.jp.c3
import com.sy277.jp.white
import com.sy277.jp.vm.PlusJPVM
import com.sy277.v31.T
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

/**
 * Package one's card. Every collaborator comes in through the constructor, so one instance is
 * bound to one scope, channel and set of states; Content reads coin and price, and hands vm,
 * select and price to the button's click action.
 */
internal class PlusChooseConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val vm: PlusJPVM,
    private val select: MutableIntState,
    private val coin: MutableIntState,
    private val price: MutableIntState,
) {
    /**
     * Must run inside the ConstraintLayout composition that owns scope, because it resets that
     * scope and registers new refs and constraints in it on every call.
     */
    @Composable
    fun Content() {
        // Written on every composition before any child is laid out, so the write happens even
        // when none of the children below change.
        contentTracker.value = Unit
        // Only the Unknown value is replaced; any other source already stored is left as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Reset the scope and obtain references for the components
        scope.reset()
        // Must come after reset so the ids restart on each composition. gmtc is shared by the title
        // text and badge constraints, and flb by the column and the button.
        val (gmtc, flb) = scope.createRefs()
        // Image(R.mipmap.plus_tcbg)
        Image(
            painter = painterResource(id = R.mipmap.plus_tcbg),
            contentDescription = null,
            modifier = scope.run {
                // An anonymous ref taken after the gmtc and flb pair, so it gets the next id in
                // this composition's sequence.
                val ref = createRef()
                Modifier.fillMaxWidth().constrainAs(
                    ref,
                    remember { PlusChooseImageConstraint() }
                )
            },
            contentScale = ContentScale.FillWidth
        )
        // 购买套餐
        // Image(R.mipmap.plus_gmtc)
        Image(
            painter = painterResource(id = R.mipmap.plus_gmtc),
            contentDescription = null,
            modifier = scope.run {
                // The title image takes the gmtc ref; with a fixed 25dp height and FillHeight, the
                // image is scaled to that height and keeps its aspect ratio.
                Modifier.constrainAs(
                    gmtc,
                    remember { PlusChooseIconConstraint() }
                )
            }.height(25.dp),
            contentScale = ContentScale.FillHeight
        )
        // Text("购买套餐一")
        T(text = "购买套餐一", modifier = scope.run {
            val ref = createRef()
            // The constraint is remembered per gmtc, so the text stays tied to the title image's
            // ref and gets a new block only when that ref changes.
            Modifier.constrainAs(ref, remember(gmtc) { PlusChooseTextConstraint(gmtc) })
        }, color = White, fontSize = 10)
        // Image(R.mipmap.plus_flb)
        Image(
            painter = painterResource(id = R.mipmap.plus_flb),
            contentDescription = null,
            modifier = scope.run {
                // The 58.5dp badge owns flb and is placed relative to gmtc, so the column and
                // button below depend on the title through it.
                Modifier.size(58.5.dp).constrainAs(
                    flb,
                    remember(gmtc) { PlusChooseCloseConstraint(gmtc) }
                )
            },
        )
        // Column
        Column(
            modifier = scope.run {
                // The benefit column gets a fresh anonymous ref and is anchored to the badge
                // through flb.
                Modifier.constrainAs(
                    createRef(),
                    remember(flb) { PlusChooseBoxConstraint(flb) }
                )
            }.wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Text
            Text(
                text = buildAnnotatedString {
                    // With a coin value of 200 this builds "·赠送200福利币"; only "200" is orange at
                    // 14sp, and the rest uses the outer C3 colour at 11sp.
                    append("·赠送")
                    withStyle(
                        style = SpanStyle(
                            color = CFF9100,
                            fontSize = 14.sp
                        )
                    ) {
                        // Reading intValue inside the builder makes this text recompose when coin
                        // changes.
                        append(coin.intValue.toString())
                    }
                    append("福利币")
                },
                modifier = Modifier,
                color = C3,
                fontSize = 11.sp
            )
            // The T helper here takes the size as a plain Int.
            T(
                text = "·每天再领1张0.1折代金券",
                modifier = Modifier,
                color = C3,
                fontSize = 11
            )
        }

        // Box
        scope.run {
            // The 82 by 36 dp size defines both the button's drawn area and its tap target, and
            // the button is anchored to the badge through flb.
            Modifier
                .size(width = 82.dp, height = 36.dp)
                .click(remember(vm, select) {
                    // The click action is remembered with vm and select as keys, and also receives
                    // the price state object.
                    PlusChooseClickAction(vm, select, price)
                })
                .constrainAs(
                    createRef(),
                    remember(flb) { PlusChooseCouponConstraint(flb) }
                )
        }.run box@{
            // this@box is the modifier built above, so the Box takes on its size, click handler
            // and constraint.
            Box(
                contentAlignment = Alignment.Center,
                modifier = this@box
            ) {
                // Image
                Image(
                    painter = painterResource(id = R.mipmap.plus_get_coupon),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
                // Reading price here ties the label to that state; a price of 68 shows "¥68开通".
                Text(
                    text = "¥${price.intValue}开通",
                    color = CA36723,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.W600
                )
            }
        }
        // SideEffect runs after each successful composition; the effect object is kept across
        // recompositions until scope or channel changes, and it carries start and end with it.
        SideEffect(remember(scope, channel) {
            PlusChooseEffect(scope, start, end, channel)
        })
    }
}

// Package 2's row, a copy of PlusChoose's second inline row.
internal class PlusChooseConstraintContent2(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val vm: PlusJPVM,
    private val select: MutableIntState,
    private val coupon: MutableIntState,
    private val vipGuide: MutableState<Boolean>,
    private val price: MutableIntState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        contentTracker.value = Unit
        // As in the first class, the source changes only from Unknown to Content.
        compositionSource.let {
            if (it.value == CompositionSource.Unknown) {
                it.value = CompositionSource.Content
            }
        }
        // Resetting before createRefs restarts ref ids, so every composition registers the same
        // sequence of references.
        scope.reset()
        // gmtc and flb are kept because later constraints anchor to them; the other elements each get
        // an anonymous ref from createRef().
        val (gmtc, flb) = scope.createRefs()
        // Each element is built as a painter plus a modifier before its Image, which keeps the
        // constraint wiring apart from the drawing.
        val backgroundPainter = painterResource(R.mipmap.plus_tcbg)
        val backgroundModifier = with(scope) {
            Modifier
                .fillMaxWidth()
                .constrainAs(scope.createRef(), constrainBlock = BackgroundConstraint)
        }
        Image(
            painter = backgroundPainter, contentDescription = null,
            modifier = backgroundModifier,
            contentScale = ContentScale.FillWidth
        )
        // The title owns gmtc and has a fixed 25dp height; the text and badge below are placed
        // from that ref.
        val titlePainter = painterResource(R.mipmap.plus_gmtc)
        val titleModifier = with(scope) {
            Modifier
                .constrainAs(gmtc, constrainBlock = HeightConstraint)
                .height(25.dp)
        }
        Image(
            painter = titlePainter, contentDescription = null,
            modifier = titleModifier,
            contentScale = ContentScale.FillHeight
        )
        // A new TextConstraint is built from gmtc on each composition, because nothing here is
        // wrapped in remember.
        val titleTextModifier = with(scope) {
            Modifier
                .constrainAs(scope.createRef(), constrainBlock = TextConstraint(gmtc))
        }
        T(
            "购买套餐二", titleTextModifier,
            white, 10
        )
        // The badge is 58dp and owns flb; BadgeConstraint places it relative to the title.
        val badgePainter = painterResource(R.mipmap.plus_zsq)
        val badgeModifier = with(scope) {
            Modifier
                .size(58.dp)
                .constrainAs(flb, constrainBlock = BadgeConstraint(gmtc))
        }
        Image(
            painter = badgePainter, contentDescription = null,
            modifier = badgeModifier
        )
        // The benefit column is anchored to the badge through flb and wraps its content.
        val couponColumnModifier = with(scope) {
            Modifier
                .constrainAs(scope.createRef(), constrainBlock = CouponRowConstraint(flb))
                .wrapContentSize()
        }
        Column(
            modifier = couponColumnModifier
        ) {
            Text(
                text = buildAnnotatedString {
                    // Reading coupon here ties this text to that state. With a count of 3
                    // it reads "·赠送3张5元0.1折代金券", and only the "5" is orange at 14sp.
                    append("·赠送${coupon.intValue}张")
                    withStyle(style = SpanStyle(color = CFF9100, fontSize = 14.sp)) {
                        append("5")
                    }
                    append("元0.1折代金券")
                },
                color = c3,
                fontSize = 11.sp
            )
            // The second line sits in a Row so that the 12dp help icon lines up vertically with
            // the text.
            Row(
                modifier = Modifier.wrapContentSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                T(
                    "·每天再领1张0.1折代金券", Modifier,
                    c3, 11
                )
                val helpPainter = painterResource(R.mipmap.plus_q1)
                // Only the 12dp icon is clickable; VipGuideClick receives the vipGuide flag state.
                val helpModifier = Modifier
                    .click(VipGuideClick(vipGuide))
                    .size(12.dp)
                Image(
                    painter = helpPainter, contentDescription = null,
                    modifier = helpModifier
                )
            }
        }
        // The 82 by 36 dp button area is clickable through CouponClick, which receives vm, select
        // and price, and it is anchored to flb.
        val buyButtonModifier = with(scope) {
            Modifier
                .size(width = 82.dp, height = 36.dp)
                .click(CouponClick(vm, select, price))
                .constrainAs(scope.createRef(), constrainBlock = ButtonConstraint(flb))
        }
        // The background image fills the Box with FillBounds, so it stretches to 82 by 36 dp, and
        // the price label is centred on top of it.
        Box(
            modifier = buyButtonModifier,
            contentAlignment = Alignment.Center
        ) {
            val buttonPainter = painterResource(R.mipmap.plus_get_coupon)
            val buttonImageModifier = Modifier.fillMaxSize()
            Image(
                painter = buttonPainter, contentDescription = null,
                modifier = buttonImageModifier,
                contentScale = ContentScale.FillBounds
            )
            // Reading price here ties the label to that state; a value of 30 shows
            // "¥30开通".
            Text(
                text = "¥${price.intValue}开通",
                color = CA36723, fontSize = 12.5.sp,
                fontWeight = FontWeight.W600
            )
        }
        // Remembered per scope and channel, then given to SideEffect, so the same effect instance
        // runs after each composition until one of those keys changes.
        val effect = remember(scope, channel) { PlusChooseEffect(scope, start, end, channel) }
        SideEffect(effect = effect)
    }
}
