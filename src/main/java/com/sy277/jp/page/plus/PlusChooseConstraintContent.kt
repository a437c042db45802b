package com.sy277.jp.page.plus

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import com.sy277.jp.C3
import com.sy277.jp.CA36723
import com.sy277.jp.White
import com.sy277.jp.vm.PlusJPVM
import com.sy277.v31.T
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

internal class PlusChooseConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Int>,
    private val end: MutableState<Int>,
    private val vm: PlusJPVM,
    private val select: MutableIntState,
    private val coin: MutableIntState,
    private val price: MutableIntState,
) {
    @Composable
    fun Content() {
        // Written on every run of Content so that anything observing this state can tell the
        // content was composed again.
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so a source set earlier is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Reset the scope and obtain references for the components
        scope.reset()
        // Must come after reset so the ids restart on each composition. top is shared by the title
        // text and close constraints, and bottom by the column and the button.
        val (top, bottom) = scope.createRefs()
        // Image(R.mipmap.plus_tcbg)
        Image(
            painter = painterResource(id = R.mipmap.plus_tcbg),
            contentDescription = null,
            modifier = scope.run {
                // Each createRef call takes the next id, so the order of these calls must stay the
                // same across compositions.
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
                Modifier.constrainAs(
                    top,
                    remember { PlusChooseIconConstraint() }
                )
            }.height(25.dp),
            contentScale = ContentScale.FillHeight
        )
        // Text("购买套餐一")
        T(text = "购买套餐一", modifier = scope.run {
            val ref = createRef()
            Modifier.constrainAs(ref, remember(top) { PlusChooseTextConstraint(top) })
        }, color = White, fontSize = 10)
        // Image(R.mipmap.plus_flb)
        Image(
            painter = painterResource(id = R.mipmap.plus_flb),
            contentDescription = null,
            modifier = scope.run {
                // Size is applied before constrainAs, so the 58.5dp box is what the constraint
                // places.
                Modifier.size(58.5.dp).constrainAs(
                    bottom,
                    remember(top) { PlusChooseCloseConstraint(top) }
                )
            },
        )
        // Column
        Column(
            modifier = scope.run {
                Modifier.constrainAs(
                    createRef(),
                    remember(bottom) { PlusChooseBoxConstraint(bottom) }
                )
            }.wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Text
            Text(
                text = buildAnnotatedString {
                    // With coin = 100 this reads "·赠送100福利币", with only the number in orange at
                    // 14sp.
                    append("·赠送")
                    withStyle(
                        style = SpanStyle(
                            color = Color(0xffff9100),
                            fontSize = 14.sp
                        )
                    ) {
                        // Reading intValue here makes a change to coin recompose this text.
                        append(coin.intValue.toString())
                    }
                    append("福利币")
                },
                modifier = Modifier,
                color = C3,
                fontSize = 11.sp
            )
            T(
                text = "·每天再领1张0.1折代金券",
                modifier = Modifier,
                color = C3,
                fontSize = 11
            )
        }

        // Box
        scope.run {
            Modifier
                .size(width = 82.dp, height = 36.dp)
                .click(remember(vm, select) {
                    PlusChooseClickAction(vm, select, price)
                })
                .constrainAs(
                    createRef(),
                    remember(bottom) { PlusChooseCouponConstraint(bottom) }
                )
        }.run box@{
            // this@box is the modifier built above, so the Box gets the 82x36dp size, the click
            // and the constraint.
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
                // With price = 30 the label shows "¥30开通", and a change to price recomposes it.
                Text(
                    text = "¥${price.intValue}开通",
                    color = CA36723,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.W600
                )
            }
        }
        // SideEffect runs after every successful composition, and the remembered effect is rebuilt
        // only when scope or channel changes.
        SideEffect(remember(scope, channel) {
            PlusChooseEffect(scope, start, end, channel)
        })
    }
}
