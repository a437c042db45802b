package com.sy277.jp.page.plus

import androidx.compose.foundation.Image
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
import androidx.compose.ui.graphics.Color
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
import com.sy277.app.R
import com.sy277.jp.CA36723
import com.sy277.jp.c3
import com.sy277.jp.vm.PlusJPVM
import com.sy277.jp.white
import com.sy277.v31.T
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

internal class PlusChooseConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val vm: PlusJPVM,
    private val select: MutableIntState,
    private val couponDelegate: MutableIntState,
    private val vipGuide: MutableState<Boolean>,
    private val priceDelegate: MutableIntState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Written on every run of this content so that readers of contentTracker can tell the
        // content lambda was composed again.
        contentTracker.value = Unit
        // Only moves the source from Unknown to Content; any other value already set is left
        // alone.
        compositionSource.let {
            if (it.value == CompositionSource.Unknown) {
                it.value = CompositionSource.Content
            }
        }
        // Refs are cleared before new ones are created, so each composition starts from a fresh
        // set and refs from an earlier pass are not reused.
        scope.reset()
        // tc and gm are kept because later constraints anchor to them; the other elements each get
        // an anonymous ref from createRef().
        val (tc, gm) = scope.createRefs()
        val backgroundPainter = painterResource(R.mipmap.plus_tcbg)
        // constrainAs is only available inside ConstraintLayoutScope, hence with(scope).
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
        val titlePainter = painterResource(R.mipmap.plus_gmtc)
        val titleModifier = with(scope) {
            Modifier
                .constrainAs(tc, constrainBlock = HeightConstraint)
                .height(25.dp)
        }
        Image(
            painter = titlePainter, contentDescription = null,
            modifier = titleModifier,
            contentScale = ContentScale.FillHeight
        )
        val titleTextModifier = with(scope) {
            Modifier
                .constrainAs(scope.createRef(), constrainBlock = TextConstraint(tc))
        }
        T(
            "购买套餐二", titleTextModifier,
            white, 10
        )
        val badgePainter = painterResource(R.mipmap.plus_zsq)
        val badgeModifier = with(scope) {
            Modifier
                .size(58.dp)
                .constrainAs(gm, constrainBlock = BadgeConstraint(tc))
        }
        Image(
            painter = badgePainter, contentDescription = null,
            modifier = badgeModifier
        )
        val couponColumnModifier = with(scope) {
            Modifier
                .constrainAs(scope.createRef(), constrainBlock = CouponRowConstraint(gm))
                .wrapContentSize()
        }
        Column(
            modifier = couponColumnModifier
        ) {
            Text(
                text = buildAnnotatedString {
                    // Reading couponDelegate here ties this text to that state. With a count of 3
                    // it reads "·赠送3张5元0.1折代金券", and only the "5" is orange at 14sp.
                    append("·赠送${couponDelegate.intValue}张")
                    withStyle(style = SpanStyle(color = Color(0xFFFF9100), fontSize = 14.sp)) {
                        append("5")
                    }
                    append("元0.1折代金券")
                },
                color = c3,
                fontSize = 11.sp
            )
            Row(
                modifier = Modifier.wrapContentSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val dailyCouponModifier = Modifier
                T(
                    "·每天再领1张0.1折代金券", dailyCouponModifier,
                    c3, 11
                )
                val helpPainter = painterResource(R.mipmap.plus_q1)
                // The click sits before size, so the tappable area is the 12dp icon.
                val helpModifier = Modifier
                    .click(VipGuideClick(vipGuide))
                    .size(12.dp)
                Image(
                    painter = helpPainter, contentDescription = null,
                    modifier = helpModifier
                )
            }
        }
        val buyButtonModifier = with(scope) {
            Modifier
                .size(width = 82.dp, height = 36.dp)
                .click(CouponClick(vm, select, priceDelegate))
                .constrainAs(scope.createRef(), constrainBlock = ButtonConstraint(gm))
        }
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
            val priceTextModifier = Modifier
            // Reading priceDelegate here ties the label to that state; a value of 30 shows
            // "¥30开通".
            Text(
                text = "¥${priceDelegate.intValue}开通",
                color = CA36723, fontSize = 12.5.sp,
                fontWeight = FontWeight.W600,
                modifier = priceTextModifier
            )
        }
        // The effect is rebuilt only when scope or channel changes; start and end are passed
        // through but are not keys.
        val effect = remember(scope, channel) { PlusChooseEffect(scope, start, end, channel) }
        // SideEffect runs after every successful composition of this content, not only the first.
        SideEffect(effect = effect)
    }
}
